package com.bralador.pqbos.enterprise.library;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the requests and answers of the enterprise model service.
 */
public class XmlLib {

	public static Document createXmlDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/** A new element strTag appended to the parent (a document or an element). */
	public static Element createChild(Node parent, String strTag) {
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element child = doc.createElement(strTag);
		parent.appendChild(child);
		return child;
	}

	/** The root element of the XML text. */
	public static Element loadXmlDocument(String strXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(strXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** The document as XML text. */
	public static String toXmlString(Document doc) throws Exception {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	/** The first child element named strTag, or null. */
	public static Element getChild(Node parent, String strTag) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && strTag.equals(child.getNodeName()))
				return (Element) child;
		}
		return null;
	}
}
