package com.soltebex.sdk.perf.vast.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Represents the InLine element of the vast xml
 */
public class VastInline extends XmlNodeReader {

	public VastInline(Node node) {
		super(node);
	}

	/**
	 * A new reader is made on each call; with no Creatives child it wraps a null node.
	 */
	public VastCreative getCreative() {
		return new VastCreative(findChild(node, "Creatives"));
	}

	public List<MNGTracker> getImpressionTrackers() {
		return createTrackers("Impression");
	}

	/**
	 * The OM verifications of the Extension elements holding AdVerifications
	 */
	public List<MAdvertiseVerification> getExtensions() {
		List<MAdvertiseVerification> verifications = new ArrayList<>();
		// Missing Extensions or AdVerifications give an empty list; a missing vendor, script or
		// parameters becomes null.
		for (Object extension : findChildren(findChild(node, "Extensions"), "Extension")) {
			for (Object verification : findChildren(findChild((Node) extension, "AdVerifications"), "Verification")) {
				Node verificationNode = (Node) verification;
				verifications.add(new MAdvertiseVerification(
						getAttribute(verificationNode, "vendor"),
						getNodeText(findChild(verificationNode, "JavaScriptResource")),
						getNodeText(findChild(verificationNode, "VerificationParameters"))));
			}
		}
		return verifications;
	}

	/**
	 * Only direct children with this name are read; empty or whitespace-only urls are dropped.
	 */
	protected List<MNGTracker> createTrackers(String name) {
		List<MNGTracker> trackers = new ArrayList<>();
		for (Object child : findChildren(node, name)) {
			String url = getNodeText((Node) child);
			if (!TextUtils.isEmpty(url)) {
				trackers.add(new MNGTracker(url));
			}
		}
		return trackers;
	}
}
