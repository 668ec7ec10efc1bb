package com.soltebex.util;

/**
 * Frame of an infeed ad: as wide as the app asks, and 16:9 high, the shape of the in-feed video it can hold.
 */
public class MAdvertiseInfeedFrame extends MNGFrame {

    public MAdvertiseInfeedFrame(int width_dp) {
        // Integer division rounds down: 320 gives 180, and 100 gives 56.
        super(width_dp, width_dp * 9 / 16);
    }
}
