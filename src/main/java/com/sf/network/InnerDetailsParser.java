/*
 * Parses a book-details XML document with SAX into a MetaDataFile, read afterwards through
 * getMetaDataFile(). A BookData start tag creates the object. Text is gathered into sb between
 * tags, and each recognised end tag stores that text in one field. The buffer is cleared at both
 * start and end tags, so a field only ever gets its own element's text.
 */
package com.sf.network;

import com.sf.reader.util.MetaDataFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InnerDetailsParser extends DefaultHandler {

	private MetaDataFile metaDataFile;
	private StringBuffer sb = new StringBuffer();
	
	public InnerDetailsParser() {
	}
	
	public MetaDataFile getMetaDataFile(){
		return metaDataFile;
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tags are matched on qName, ignoring case. A second BookData replaces the earlier object,
		// so only the last one is returned.
		if(qName.equalsIgnoreCase("BookData")){
			metaDataFile = new MetaDataFile();
		} 
		sb.setLength(0);
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch,start,length);
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A field closing before any BookData finds metaDataFile null and throws, which is not
		// caught here.
		if(qName.equalsIgnoreCase("ContentId")){
			metaDataFile.setBookID(sb.toString());
		} else if(qName.equalsIgnoreCase("BookType")){
			metaDataFile.setBookType(sb.toString());
		} else if(qName.equalsIgnoreCase("ContentTitle")){
			metaDataFile.setBookName(sb.toString());
		}
		else if(qName.equalsIgnoreCase("ThumbnailURL")){
			metaDataFile.setThumbURL(sb.toString());
		}
		else if(qName.equalsIgnoreCase("BaseName")){
			metaDataFile.setBaseName(sb.toString());
		}
		else if(qName.equalsIgnoreCase("TotalPages")){
			metaDataFile.setTotalPages(sb.toString());
		} 
		else if(qName.equalsIgnoreCase("Language")){
			metaDataFile.setLanguage(sb.toString());
		}
		else if(localName.equalsIgnoreCase("Genre")){
			metaDataFile.setGenre(sb.toString());
		}
		else if(qName.equalsIgnoreCase("Author")){
			metaDataFile.setAuthorName(sb.toString());
		}
		else if(qName.equalsIgnoreCase("Downloadlink")){
			metaDataFile.setDownloadLink(sb.toString());
		}
		else if(qName.equalsIgnoreCase("ContentLongDesc")){
			metaDataFile.setDescription(sb.toString());
		}
		else if(qName.equalsIgnoreCase("Price")){
			metaDataFile.setPrice(sb.toString());
		}
		else if(qName.equalsIgnoreCase("Publisher")){
			metaDataFile.setPublisher(sb.toString());
		} 
		else if(qName.equalsIgnoreCase("PublishDate")){
			metaDataFile.setPublishDate(sb.toString());
		} else if(qName.equalsIgnoreCase("LangCode")){
			metaDataFile.setLangCode(sb.toString());
		} else if(qName.equalsIgnoreCase("Size")){
			metaDataFile.setSize(sb.toString());
		} else if(qName.equalsIgnoreCase("PageCount")){
			metaDataFile.setTotalPages(sb.toString());
		} else if(qName.equalsIgnoreCase("MaxPrice")){
			metaDataFile.setMxPrice(sb.toString());
		} else if(qName.equalsIgnoreCase("Discount")){
			metaDataFile.setDiscount(sb.toString());
		}
		
		// Clearing here also keeps a container's trailing whitespace from leaking into the next
		// field.
		sb.setLength(0);
	}
}
