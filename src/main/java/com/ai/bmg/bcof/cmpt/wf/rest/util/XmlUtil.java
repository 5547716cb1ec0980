/*
 * Parses an XML stream with dom4j and returns its root element; a document with a DOCTYPE
 * declaration fails to parse.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.util;

import java.io.InputStream;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlUtil {
	public static Element parseXml(InputStream in) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(in).getRootElement();
	}
}
