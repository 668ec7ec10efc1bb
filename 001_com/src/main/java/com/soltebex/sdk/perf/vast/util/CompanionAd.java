/*
 * Reads one Companion element of a VAST document into plain values: pixel width and height, slot
 * id, click-through URL, a resource built from the same node, and two tracker lists. All parsing
 * runs once in the constructor, after the base reader has been given the node, so the getters only
 * return stored results. isValid lets a companion selector skip entries whose size is missing or
 * not positive.
 */
package com.soltebex.sdk.perf.vast.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Represents the Companion xml element of the targeted vast xml
 */
public class CompanionAd extends XmlNodeReader {
	
	/**
	 * Boxed so the absence of a usable value can be held as null; isValid rejects null as well as
	 * values of zero or below.
	 */
	private Integer width ;
	private Integer height ;
	
	private String clickThroughUrl ;
	private String adSlotId ;
	
	private CompanionResource resource ;
	
	private List viewTrackers ;
	private List clickTrackers ;
	
	/**
	 * Orientation property
	 */
	public enum Orientation {LANDSCAPE, PORTRAIT}

	/**
	 * Constructor of CompanionAd
	 */
	public CompanionAd(Node node) {
		super(node);
		
		// Each parse method starts by assigning a new list, so both tracker lists exist even when
		// the element has no tracking children.
		parseViewTrackers();
		parseClickTrackers() ;
		
		resource = new CompanionResource(this.node);
		
		width = getIntAttribute(this.node, "width") ;
		height = getIntAttribute(this.node, "height") ;
		
		adSlotId = getAttribute(this.node, "adSlotID") ;
		
		clickThroughUrl = getNodeText(findChild(this.node, "CompanionClickThrough"));
	}

	private void parseClickTrackers() {
		clickTrackers = new ArrayList() ;
		
		// Each CompanionClickTracking child with non-empty text becomes a tracker; with three
		// children, one of them blank, the list ends up with two trackers.
		List clickTracking = findChildren(node, "CompanionClickTracking");
		if (clickTracking == null) {
			return;
		}
		
		for (Iterator iterator = clickTracking.iterator(); iterator.hasNext();) {
			Node ctNode = (Node) iterator.next();
			String url = getNodeText(ctNode) ;
			if (!TextUtils.isEmpty(url)) {
				clickTrackers.add(new MNGTracker(url));
			}
		}
	}

	private void parseViewTrackers() {
		this.viewTrackers = new ArrayList();
		
		Node trackingEvents = findChild(node, "TrackingEvents") ;
		if (trackingEvents == null) {
			return ;
		}
		
		// Only Tracking children of TrackingEvents whose event attribute matches creativeView
		// count as view trackers.
		List trackings = filterChildren(trackingEvents, "Tracking", "event", Collections.singletonList("creativeView"));
		for (Iterator iterator = trackings.iterator(); iterator.hasNext();) {
			Node trackingNode = (Node) iterator.next();
			String url = getNodeText(trackingNode) ;
			
			viewTrackers.add(new MNGTracker(url)) ;
		}
		
	}
	
	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height ;
	}
	
	public String getClickThroughUrl() {
		return clickThroughUrl;
	}
	
	public List getViewTrackers() {
		return viewTrackers;
	}
	
	public List getClickTrackers() {
		return clickTrackers;
	}
	
	public CompanionResource getResource() {
		return resource;
	}
	
	/**
	 * Both dimensions must be present and strictly positive; for example, width 300 with height 0
	 * makes the companion invalid.
	 */
	public boolean isValid() {
		return width != null && height != null
				&& width.intValue() > 0
				&& height.intValue() > 0;
	}
	
}
