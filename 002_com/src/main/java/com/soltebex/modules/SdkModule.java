package com.soltebex.modules;

/**
 * Used to init and configure 3rd party SDKs
 *
 */
public abstract class SdkModule {
    /**
     * Set SDK debug mode
     */
    abstract void setDebug(boolean isDebug);
}
