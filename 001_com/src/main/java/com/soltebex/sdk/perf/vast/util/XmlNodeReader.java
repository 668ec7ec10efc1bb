package com.soltebex.sdk.perf.vast.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the readers of the VAST xml elements
 */
public abstract class XmlNodeReader {

	protected Node node;

	public XmlNodeReader(Node node) {
		this.node = node;
	}

	/**
	 * Null for a null node, a node without attributes such as text, or a missing attribute.
	 */
	protected String getAttribute(Node node, String name) {
		if (node == null || node.getAttributes() == null) {
			return null;
		}
		Node attribute = node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/**
	 * " 12 " gives 12; "12px" or a missing attribute gives null.
	 */
	protected Integer getIntAttribute(Node node, String name) {
		String value = getAttribute(node, name);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Text is trimmed, so an element holding only whitespace gives "".
	 */
	protected String getNodeText(Node node) {
		if (node == null || node.getTextContent() == null) {
			return null;
		}
		return node.getTextContent().trim();
	}

	protected Node findChild(Node node, String name) {
		List children = findChildren(node, name);
		return children.isEmpty() ? null : (Node) children.get(0);
	}

	/**
	 * Direct children only, matched on the full node name; a null node gives an empty list.
	 */
	protected List findChildren(Node node, String name) {
		List result = new ArrayList();
		if (node == null) {
			return result;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (name.equals(child.getNodeName())) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * A child lacking the attribute matches only if values holds null.
	 */
	protected List filterChildren(Node node, String name, String attribute, List<String> values) {
		List result = new ArrayList();
		for (Object child : findChildren(node, name)) {
			if (values.contains(getAttribute((Node) child, attribute))) {
				result.add(child);
			}
		}
		return result;
	}
}
