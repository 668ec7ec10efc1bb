package com.soltebex.sdk.perf.vast.util;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Represents the Wrapper element of the vast xml: the elements of an InLine plus the redirect url
 */
public class VastWrapper extends VastInline {

	public VastWrapper(Node node) {
		super(node);
	}

	/**
	 * Trimmed text of VASTAdTagURI; null when the element is missing.
	 */
	public String getRedirectUrl() {
		return getNodeText(findChild(node, "VASTAdTagURI"));
	}

	public List<MNGTracker> getErrorTrackers() {
		return createTrackers("Error");
	}
}
