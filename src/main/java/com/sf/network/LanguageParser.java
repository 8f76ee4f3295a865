/*
 * Builds LangugeData items from SAX events. startElement opens a new item on the item element and
 * clears the text buffer. characters appends the element text. endElement stores the buffered text
 * as the name or the code, or adds the finished item to mParseData. The element names are fixed
 * per instance and matched case-insensitively against the local name.
 */
package com.sf.network;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that produces one LangugeData per Language element, from its LangName and LangCode
 * child elements. GenreParser reads genres through it under their own element names.
 */
public class LanguageParser extends DefaultHandler {

	Vector<LangugeData> mParseData = new Vector<LangugeData>();
	StringBuffer mBuffer = new StringBuffer();
	LangugeData mData;
	private final String mItem, mName, mCode;

	public LanguageParser() {
		this("Language", "LangName", "LangCode");
	}

	LanguageParser(String mItem, String mName, String mCode) {
		this.mItem = mItem;
		this.mName = mName;
		this.mCode = mCode;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase(mItem)) {
			mData = new LangugeData();
		}
		// Cleared at every start tag, so at a child's end the buffer holds only that child's text.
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
		if (localName.equalsIgnoreCase(mItem)) {
			// The item is added even when its name or code element was absent, leaving that field
			// unset.
			mParseData.add(mData);
		} else if (localName.equalsIgnoreCase(mName)) {
			mData.setLangName(mBuffer.toString());
		} else if (localName.equalsIgnoreCase(mCode)) {
			mData.setLangCode(mBuffer.toString());
		}
	}
}
