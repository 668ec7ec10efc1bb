// Stand-in for the Amazon Publisher Services (APS) SDK (not served by Maven Central): a bid, whose targeting names the slot it is for.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    private final String slotUUID;

    public DTBAdResponse(String slotUUID) {
        this.slotUUID = slotUUID;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return Collections.singletonMap("amznslots", Collections.singletonList(slotUUID));
    }
}
