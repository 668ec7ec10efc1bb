// Stand-in for the Amazon Publisher Services (APS) SDK (not served by Maven Central): a slot (size and UUID) to bid on.
package com.amazon.device.ads;

public class DTBAdSize {
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.slotUUID = slotUUID;
    }

    public String getSlotUUID() {
        return slotUUID;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID);
        }
    }
}
