/*
 * Builds a MetaDataFile from eBook XML as a SAX handler: startElement creates the book object at
 * eBook and a new Chapter at each Chapter tag, characters collects text, and endElement copies
 * that text into the field whose tag just closed. Tag names are matched case-insensitively. Each
 * closed chapter is appended to a list that is attached to the book when eBook closes, so
 * getMetaDataFile is complete only after parsing ends. Book tags must sit inside eBook and chapter
 * tags inside Chapter, because their setters use the objects those start tags create.
 */
package com.sf.reader.util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EBookParser extends DefaultHandler {
   private MetaDataFile metaDataFile;

    public MetaDataFile getMetaDataFile() {
        return metaDataFile;
    }

    //This is used to hold the entire text in between the xml tags
    private StringBuffer sb = new StringBuffer();
    
 /**
  * Replaced by a new empty list at each eBook start tag.
  */
 ArrayList<Chapter> chaptersList;
 Chapter chapter; 
 /**
  * Last non-empty chapter name, kept across chapters so that an empty Name can reuse it.
  */
 private String title;
 

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
 
    	if (qName.equalsIgnoreCase("eBook")) {

    		metaDataFile = new MetaDataFile();
    		chaptersList = new ArrayList<Chapter>();
    		}
		
    	if(qName.equalsIgnoreCase("Chapter")){
    	chapter = new Chapter();	
		
    	}
    	
        // Clearing here drops the whitespace between tags, so the next element's text starts
        // empty.
        sb.setLength(0);  
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        sb.append(ch, start, length);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    	
    	if (qName.equalsIgnoreCase("BookID")) {
    		metaDataFile.setBookID(sb.toString());
        }

    	if (qName.equalsIgnoreCase("BookType")) {
    		metaDataFile.setBookType(sb.toString());
        }
    	if (qName.equalsIgnoreCase("BookName")) {
    		metaDataFile.setBookName(sb.toString());
        }
    	if (qName.equalsIgnoreCase("ThumbURL")) {
    		metaDataFile.setThumbURL(sb.toString());
        }
    	if (qName.equalsIgnoreCase("BaseName")) {
    		metaDataFile.setBaseName(sb.toString());
        }
    	if (qName.equalsIgnoreCase("TotalPages")) {
    		metaDataFile.setTotalPages(sb.toString());
        }
    	if (qName.equalsIgnoreCase("Language")) {
    		metaDataFile.setLanguage(sb.toString());
        }
    	if (qName.equalsIgnoreCase("AuthorName")) {
    		metaDataFile.setAuthorName(sb.toString());
        }
    	if (qName.equalsIgnoreCase("Downloadlink")) {
    		metaDataFile.setDownloadLink(sb.toString());
        }
    	if (qName.equalsIgnoreCase("Description")) {
    		metaDataFile.setDescription(sb.toString());
        }

               
    	// An empty Name reuses the previous title and marks the book as not chaptered; for
    	// example, Name "Intro" followed later by an empty Name gives both chapters the name
    	// "Intro".
    	if (qName.equalsIgnoreCase("Name")) {
    		if(!sb.toString().equalsIgnoreCase("")){
    		title = sb.toString();
    		}else{

    			metaDataFile.setIsChapter(false);
    		}
    		chapter.setName(title);
        	
        }
    	
    	if (qName.equalsIgnoreCase("StartPage")) {
    		chapter.setStartPage(sb.toString());
        	
        }
    	
    	if (qName.equalsIgnoreCase("TotalChapterPages")) {
    		chapter.setTotalChapterPages(sb.toString());
        	
        }
    	
    	
    	// The chapter also becomes the book's single current Chapter, overwritten by each later
    	// one, so after parsing it is the last chapter.
    	if(qName.equalsIgnoreCase("chapter")){
    		metaDataFile.setChapter(chapter);
    		chaptersList.add(chapter);
    	}
    	
    	// The list is attached only here, so a document cut off before eBook closes leaves
    	// chaptersList null.
    	if(qName.equalsIgnoreCase("eBook")){
    		metaDataFile.setChaptersList(chaptersList);
    	}
        
        sb.setLength(0);
    }
}
