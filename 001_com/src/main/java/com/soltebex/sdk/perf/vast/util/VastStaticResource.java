package com.soltebex.sdk.perf.vast.util;

import org.w3c.dom.Node;

/**
 * Represents the StaticResource child of a vast element (its url and its creativeType)
 */
public class VastStaticResource extends XmlNodeReader {

	private final String resource;
	private final String creativeType;

	public VastStaticResource(Node node) {
		super(node);
		// With no StaticResource child, both the resource and its creativeType are null.
		Node staticResource = findChild(node, "StaticResource");
		resource = getNodeText(staticResource);
		creativeType = getAttribute(staticResource, "creativeType");
	}

	public String getResource() {
		return resource;
	}

	public String getCreativeType() {
		return creativeType;
	}
}
