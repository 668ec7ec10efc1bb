package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Node;

/**
 * Represents the Ad element of the vast xml: an InLine ad or a Wrapper
 */
public class VastAd extends XmlNodeReader {

	private final VastInline inline;
	private final VastWrapper wrapper;

	/**
	 * Only the first InLine and the first Wrapper child are read; an Ad holding both reports both.
	 */
	public VastAd(Node node) {
		super(node);
		Node inlineNode = findChild(node, "InLine");
		Node wrapperNode = findChild(node, "Wrapper");
		inline = inlineNode == null ? null : new VastInline(inlineNode);
		wrapper = wrapperNode == null ? null : new VastWrapper(wrapperNode);
	}

	/**
	 * An Ad with neither child is invalid.
	 */
	public boolean isValid() {
		return isInline() || isWrapper();
	}

	public boolean isInline() {
		return inline != null;
	}

	public boolean isWrapper() {
		return wrapper != null;
	}

	public VastInline getInline() {
		return inline;
	}

	public VastWrapper getWrapper() {
		return wrapper;
	}
}
