/*
 * Turns a catalog XML answer into a Vector of Data, one per Category element, with the category's
 * id, name, type and section URL taken from its attributes. Each ContentData element inside a
 * category becomes a map from selected child element names to their text, and at the category's
 * end tag these maps are copied into the Data and the shared list is emptied for the next
 * category. Text is gathered in mBuffer, which is cleared at every start tag.
 */
package com.sf.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SFParser extends DefaultHandler {

	Vector<Data> mParseData = new Vector<Data>();
	StringBuffer mBuffer = new StringBuffer();
	Data mData;
	ArrayList<HashMap<String, String>> mContentData = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> mSingleData;

	public SFParser() {
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("Category")) {
			mData = new Data();
			parseAtrribute(attributes);
		} else if (localName.equalsIgnoreCase("ContentData")) {
			mSingleData = new HashMap<String, String>();
		}
		mBuffer.setLength(0);
	}

	private void parseAtrribute(Attributes attributes) {
		mData.setCategoryId(attributes.getValue("CategoryId"));
		mData.setCategoryName(attributes.getValue("CategoryName"));
		mData.setCategoryType(attributes.getValue("CategoryType"));
		mData.setSectionUrl(attributes.getValue("SectionUrl"));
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
		if (localName.equalsIgnoreCase("Category")) {
			// A copy is stored because mContentData is cleared right after and reused for the next
			// category.
			mData.setContentData(new ArrayList<HashMap<String, String>>(
					mContentData));
			mParseData.add(mData);
			mContentData.clear();
		} else if ("ContentData".equalsIgnoreCase(localName)) {
			mContentData.add(mSingleData);
		} else if (localName.equalsIgnoreCase("ContentId")) {
			// Keys use the element name as written in the document, so a tag written "contentid"
			// is stored under "contentid", not "ContentId".
			mSingleData.put(localName, mBuffer.toString());
		} else if (localName.equalsIgnoreCase("ContentType")) {
			mSingleData.put(localName, mBuffer.toString());
		} else if (localName.equalsIgnoreCase("ContentTitle")) {
			mSingleData.put(localName, mBuffer.toString());
		} else if (localName.equalsIgnoreCase("ThumbnailURL")) {
			mSingleData.put(localName, mBuffer.toString());
		} else if (localName.equalsIgnoreCase("Price")) {
			mSingleData.put(localName, mBuffer.toString());
		}
		else if(localName.equalsIgnoreCase("Author"))
		{
			mSingleData.put(localName, mBuffer.toString());
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
