package com.sf.network;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that produces one LangugeData per Genre element: GenreName as the name and GenreId
 * as the code.
 */
public class GenreParser extends DefaultHandler {

	Vector<LangugeData> mParseData = new Vector<LangugeData>();
	StringBuffer mBuffer = new StringBuffer();
	LangugeData mData;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("Genre")) {
			mData = new LangugeData();
		}
		mBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mBuffer.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("Genre")) {
			mParseData.add(mData);
		} else if (localName.equalsIgnoreCase("GenreName")) {
			mData.setLangName(mBuffer.toString());
		} else if (localName.equalsIgnoreCase("GenreId")) {
			mData.setLangCode(mBuffer.toString());
		}
	}
}
