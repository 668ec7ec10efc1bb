/*
 * Named ad sizes as width-by-height MNGFrame values. Each constant is one shared MNGFrame with
 * public setters, so changing a constant's size changes it for every caller that uses it.
 */
package com.soltebex.util;

public class MNGAdSize {

	public static final MNGFrame MNG_BANNER = new MNGFrame(320, 50);
	public static final MNGFrame MNG_LARGE_BANNER = new MNGFrame(320, 100);
	public static final MNGFrame MNG_FULL_BANNER = new MNGFrame(468, 60);
	public static final MNGFrame MNG_LEADERBOARD = new MNGFrame(728, 90);
	public static final MNGFrame MNG_MEDIUM_RECTANGLE = new MNGFrame(300, 250);
	// a width of -1 takes the screen's width (see SolteBexHelper.resolveFrameSize)
	public static final MNGFrame MNG_DYNAMIC_BANNER = new MNGFrame(-1, 50);
	public static final MNGFrame MNG_DYNAMIC_LEADERBOARD = new MNGFrame(-1, 90);

}
