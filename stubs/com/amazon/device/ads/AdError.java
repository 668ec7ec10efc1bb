// Stand-in for the Amazon Publisher Services (APS) SDK (not served by Maven Central): error of a bid request.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
