/*
 * A mutable width and height pair whose fields the code labels dp. The no-argument constructor
 * starts at 0 by 0.
 */
package com.soltebex.util;

public class MNGFrame {
    private int mHeight;
    private int mWidth;

    /**
     * Takes width first, so MNGFrame(320, 50) is 320 wide and 50 high.
     */
    public MNGFrame(int width_dp, int height_dp) {
        this.mHeight = height_dp;
        this.mWidth = width_dp;
    }

    public MNGFrame() {
        this.mHeight = 0;
        this.mWidth = 0;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height_dp) {
    	this.mHeight = height_dp;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width_dp) {
    	this.mWidth = width_dp;
    }
}
