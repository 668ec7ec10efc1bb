package com.soltebex.sdk.perf.vast.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses a VAST xml document into its Ad elements
 */
public class VastParser {

	private final List<VastAd> ads = new ArrayList<>();

	public void parse(String xml) throws Exception {
		// Cleared first, so a parse that throws leaves no ads from an earlier call.
		ads.clear();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// CDATA sections come back as plain text nodes.
		factory.setCoalescing(true);
		// Trimmed because the parser rejects anything before an xml declaration.
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only Ad elements directly under the root are kept.
			if ("Ad".equals(child.getNodeName())) {
				ads.add(new VastAd(child));
			}
		}
	}

	public List<VastAd> getAds() {
		return ads;
	}
}
