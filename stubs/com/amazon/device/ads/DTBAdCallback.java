// Stand-in for the Amazon Publisher Services (APS) SDK (not served by Maven Central): result of a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
