/*
 * A SAX handler that takes the code and desc attributes from each result element, matching the tag
 * name case-insensitively, so the last one seen wins. Text content collects in sb but is never
 * read; getResponse and getResult both return desc.
 */
package com.sf.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerResponseParser extends DefaultHandler{

private StringBuffer sb= new StringBuffer();
private String result="";
private String code="";
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException { 
		if("result".equalsIgnoreCase(qName)){
			// A missing attribute gives null, which replaces the "" default.
			code=attributes.getValue("code");
			result=attributes.getValue("desc");
		}
	}

	public void characters(char[] ch, int start, int length)
		throws SAXException {		
		sb.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException {
	}

	public String getResponse(){
	    return this.result;
	}
		public String getCode(){
		    return this.code;
		}
		public String getResult() {
			return this.result;
		}

}
