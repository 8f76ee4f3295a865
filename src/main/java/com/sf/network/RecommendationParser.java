/*
 * Parses a recommendation XML feed with SAX into mParseData, a list of Data objects, one per
 * BookCategory. Each ContentData element becomes a map of field name to text. Maps gather in
 * mContentData until their category closes, and then a copy of them is attached to that category's
 * Data. Elements are matched on localName, ignoring case.
 */
package com.sf.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecommendationParser extends DefaultHandler {
	
	Data mData;
	HashMap<String, String> mSingleData;
	/**
	 * Grows by one Data per closed BookCategory, in document order, across the whole parse.
	 */
	Vector<Data> mParseData = new Vector<Data>();
	StringBuffer mBuffer = new StringBuffer();
	/**
	 * Holds the ContentData maps of the category being parsed. It is emptied each time a category
	 * closes.
	 */
	ArrayList<HashMap<String, String>> mContentData = new ArrayList<HashMap<String,String>>();
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// mData and mSingleData stay null until their first start tag, so a field closing before
		// them throws.
		if(localName.equalsIgnoreCase("BookCategory")){
			mData = new Data();
		} else if(localName.equalsIgnoreCase("ContentData")){
			mSingleData = new HashMap<String, String>();
		}
		
		mBuffer.setLength(0);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mBuffer.append(new String(ch,start,length));
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equalsIgnoreCase("BookCategory")){
			// The copy is needed because the next lines clear mContentData, which would otherwise
			// empty the list already held by mData.
			mData.setContentData(new ArrayList<HashMap<String,String>>(mContentData));
			mParseData.add(mData);
			mContentData.clear();
		} else if("ContentData".equalsIgnoreCase(localName)){
			mContentData.add(mSingleData);
		} else if(localName.equalsIgnoreCase("ContentId")){
			// The key is localName as written in the document, so a tag spelled contentid is
			// stored under contentid rather than ContentId.
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("ContentType")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("ContentTitle")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("ThumbnailURL")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("Price")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("ContentShortDesc")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("Discount")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("MaxPrice")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("Author")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("Publisher")){
			mSingleData.put(localName, mBuffer.toString());
		} else if(localName.equalsIgnoreCase("Language")){
			mSingleData.put(localName, mBuffer.toString());
		}
		
	}
}
