/*
 * Declares one callback that reports the SDK factory has finished initializing.
 */
package com.soltebex.listener;

public interface SolteBexSDKFactoryListener {

	public void onSolteBexSDKFactoryDidFinishInitializing();
}
