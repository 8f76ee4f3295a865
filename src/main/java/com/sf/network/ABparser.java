/*
 * Parses an XML audiobook feed with SAX into one ABItem plus its chapters. startElement opens a
 * new book on eBook and a new chapter on Chapter. characters collects the element's text, and
 * endElement copies that text onto whichever object the closing tag belongs to. mData is the
 * result read after parsing. mBuffer is cleared on every start tag, so each leaf element's text is
 * read fresh.
 */
package com.sf.network;

import com.sf.database.ABItem;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ABparser extends DefaultHandler{
	
	/**
	 * Collects every closed chapter for the whole parse. It is never cleared, and this same
	 * instance is handed to the book when eBook closes.
	 */
	Vector<ABItem.ABChapter> mChapterList = new Vector<ABItem.ABChapter>();
	/**
	 * Holds the current element's text. characters() may deliver it in several pieces, so they are
	 * appended here until the end tag.
	 */
	StringBuffer mBuffer = new StringBuffer();
	ABItem.ABChapter mChapter;
	public ABItem  mData;
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if("eBook".equalsIgnoreCase(localName)){
			mData = new ABItem();
		} 
		
		if("Chapter".equalsIgnoreCase(localName)){
			mChapter = new ABItem.ABChapter();
		}
		mBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mBuffer.append(new String(ch,start,length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Any exception is printed and swallowed, so parsing goes on with the next element. An
		// example is a null mData when a book field closes before any eBook tag.
		try{
			if("BookID".equalsIgnoreCase(localName)){
				mData.setBookID(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("BookType")){
				mData.setBookType(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("BookName")){
				mData.setBookName(mBuffer.toString());
			} else if("BookID".equalsIgnoreCase(localName)){
				mData.setBookID(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("ThumbURL")){
				mData.setThumbURL(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("BaseName")){
				mData.setBaseName(mBuffer.toString());
			} else if("LANGUAGE".equalsIgnoreCase(localName)){
				mData.setLANGUAGE(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("AuthorName")){
				mData.setAuthorName(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("ShareURL")){
				// The ShareURL text is stored as the book's download URL.
				mData.setDownloadURL(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("Genre")){
				mData.setGenre(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("Description")){
				mData.setDescription(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("eBook")){
				mData.setmABChapter(mChapterList);
			}else if(localName.equalsIgnoreCase("Chapter")){
				// The chapter is stamped with whatever book ID has been read so far, so BookID
				// must close before the Chapter does for the chapter to carry it.
				mChapter.setABBookID(mData.getBookID());
				mChapterList.add(mChapter);
			} else if(localName.equalsIgnoreCase("Name")){
				mChapter.setABName(mBuffer.toString());				
			} else if(localName.equalsIgnoreCase("SizeInMB")){
				mChapter.setABsizeInMB(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("ChapterThumbURL")){
				mChapter.setABChapterURL(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("Keys32")){
				mChapter.setKey(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("FileName32")){
				mChapter.setABLink(mBuffer.toString());
			} else if(localName.equalsIgnoreCase("ChapterDurationInSecond")){
				mChapter.setChapterDurationInSecond(mBuffer.toString());
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
