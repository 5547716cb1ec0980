package com.ai.bmg.bcof.cmpt.wf.rest.util;

import java.io.InputStream;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlUtil {
	public static Element parseXml(InputStream in) throws Exception {
		return new SAXReader().read(in).getRootElement();
	}
}
