/*
 * A pair of callbacks for an ad being clicked and closed; neither callback says which ad.
 */
package com.soltebex.sdk.appsfire.listener;

public interface AdActionListener {
    void onAdClicked();

    void onAdClosed();
}
