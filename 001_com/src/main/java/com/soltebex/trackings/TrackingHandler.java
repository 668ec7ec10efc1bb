/*
 * Base for tracking handlers, which TrackingManager notifies of consent changes.
 */
package com.soltebex.trackings;

public abstract class TrackingHandler {
    abstract void setConsent(boolean consentFlag);
}
