package com.soltebex.sdk.perf.vast.util;

import android.text.TextUtils;

import org.w3c.dom.Node;

/**
 * The resource of a Companion element
 */
public class CompanionResource extends VastStaticResource {

	public CompanionResource(Node node) {
		super(node);
	}

	/**
	 * A companion without a resource only carries trackers
	 */
	public boolean isDisplayable() {
		// A blank resource counts as missing, just as a null one does.
		return !TextUtils.isEmpty(getResource());
	}
}
