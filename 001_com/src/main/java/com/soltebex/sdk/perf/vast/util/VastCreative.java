/*
 * Splits a container of creatives into LinearAd and CompanionAd objects, then picks the
 * best-fitting companion for a screen size and orientation. In each Creative, a Linear element
 * takes precedence over CompanionAds, and only the first Companion inside CompanionAds is read.
 * selectCompanion tries every resource type with every valid companion and scales each companion
 * to the screen with fitSize. It keeps the candidate whose aspect ratio is closest to the screen's
 * and wraps it in an MNGCompanionAdConfiguration.
 */
package com.soltebex.sdk.perf.vast.util;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class VastCreative extends XmlNodeReader  {
	
    private List linearAds = new ArrayList();
    private List companionAds = new ArrayList();

	public VastCreative(Node node) {
		super(node);
		parseAds() ;
	}

	
	private void parseAds() {
		List creatives = findChildren(node, "Creative");
		if (creatives == null) {
			return ;
		}
		
		for (Iterator iterator = creatives.iterator(); iterator.hasNext();) {
			Node creativeNode = (Node) iterator.next();
			Node linear = findChild(creativeNode, "Linear");
			Node companions = findChild(creativeNode, "CompanionAds");
			// A Creative that holds both Linear and CompanionAds contributes only its linear ad.
			if (linear != null) {
		        linearAds.add(new LinearAd(linear)) ;
			} else if (companions != null) {
				Node companion = findChild(companions, "Companion");
				if (companion != null) {
					companionAds.add(new CompanionAd(companion));
				}
			}
		}
	}
	
	public List<LinearAd> getLinearAds() {
		return linearAds;
	}
	
	public List<CompanionAd> getCompanionAds() {
		return companionAds;
	}

	/**
	 * Resource types are looped in the enum's declared order, outside the companion loop, and only
	 * a strictly smaller ratio difference replaces the current pick. Ties therefore go to the
	 * earlier resource type, then to the earlier companion. The result is null when no companion
	 * is valid or MNGResource.create returns null for every combination.
	 */
	public MNGCompanionAdConfiguration selectCompanion(int width, int height, CompanionAd.Orientation orientation, Context context) {
		
		MNGCompanionAdConfiguration closestCompanion = null;
		double closestRatioDiff = Double.POSITIVE_INFINITY;
		for (MNGResource.ResourceType resType : MNGResource.ResourceType.values()) {
			for (Iterator iterator = companionAds.iterator(); iterator.hasNext();) {
				CompanionAd companion = (CompanionAd) iterator.next();
				if (!companion.isValid()) {
					continue;	
				}
	
				int compWidth = companion.getWidth().intValue();
				int compHeight = companion.getHeight().intValue();
	
				Point fitSize = fitSize(width, height, compWidth, compHeight, resType, orientation, context);
				MNGResource resource = MNGResource.create(
						companion.getResource(), resType, fitSize.x, fitSize.y
												);
				if (resource != null) {
					int creativeWidthSelectedOrientation;
					int creativeHeightSelectedOrientation;
	
					// In portrait the screen's width and height are swapped; creativeRatio is
					// height over width, while compRatio is width over height. For landscape
					// 1920x1080, creativeRatio is 0.5625, and a fitted 320x480 companion gives
					// 0.667, a score of about 1.185.
					if (CompanionAd.Orientation.PORTRAIT == orientation) {
						creativeWidthSelectedOrientation = height;
						creativeHeightSelectedOrientation = width;
					} else {
						creativeWidthSelectedOrientation = width;
						creativeHeightSelectedOrientation = height;
					}
					double creativeRatio = (double)creativeHeightSelectedOrientation / creativeWidthSelectedOrientation;
					double compRatio = (double)fitSize.x / fitSize.y;
	
					double ratioDiff = Math.max(creativeRatio, compRatio) / Math.min(creativeRatio, compRatio);
					if (ratioDiff < closestRatioDiff) {
						closestCompanion = new MNGCompanionAdConfiguration(
								fitSize.x,
								fitSize.y,
								resource,
								companion.getClickThroughUrl(),
								companion.getClickTrackers(),
								companion.getViewTrackers()
															);
						closestRatioDiff = ratioDiff;
					} 
				}
			}
		}

		return closestCompanion;
	}
	
	/**
	 * This method computes the size of an ad.
	 * @param contentWidth creative width 
     * @param contentHeight creative height
     * @param desiredCompanionWidth companion width
     * @param desiredCompanionHeight companion height
     * @param orientation : LANDSCAPE or PORTRAIT
     * @return
     */
    private Point fitSize(int contentWidth, int contentHeight, int desiredCompanionWidth, int desiredCompanionHeight,
			MNGResource.ResourceType resType, CompanionAd.Orientation orientation, Context context) {
		Point targetSize = new Point(desiredCompanionWidth, desiredCompanionHeight);

		int w = contentWidth;
		int h = contentHeight;

		// Outside portrait the content dimensions are swapped, so a landscape 1920x1080 screen is
		// tested as 1080 wide and 1920 high.
		if (CompanionAd.Orientation.PORTRAIT != orientation) {
			int tmp = w;
			w = h;
			h = tmp;
		}

		// A companion that already fits in both dimensions keeps its own size.
		if (desiredCompanionWidth <= w && desiredCompanionHeight <= h) {
			return targetSize;
		}

		Point scaledSize = new Point();
        	// Otherwise the companion is divided by the larger overflow factor, so it fits both
        	// bounds and keeps its ratio. With bounds 1080x1920 and a 1200x800 companion, kw is
        	// 1.111 and kh is 0.417, so the result is 1080 by 800/1.111 = 720; the int casts
        	// truncate any fraction.
        	float kw = (float)desiredCompanionWidth / w;
        	float kh = (float)desiredCompanionHeight / h;
        	if (kw >= kh) {
        		scaledSize.x = w;
        		scaledSize.y = (int)(desiredCompanionHeight / kw);
        	} else {
        		scaledSize.x = (int)(desiredCompanionWidth / kh);
        		scaledSize.y = h;
        	}

        // A negative bound would produce a negative scaled dimension; in that case the unscaled
        // size is returned instead.
        if (scaledSize.x < 0 || scaledSize.y < 0) {
            return targetSize;
        }
		return scaledSize;
	}
	
}
