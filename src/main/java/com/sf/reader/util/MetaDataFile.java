/*
 * Holds one book's catalog details and table of contents as a serializable value object, filled
 * either by EBookParser from XML or by ReadEpubFromDB from an EPUB and a database row. Nearly
 * every value is stored as a string, including page counts, prices and discount. Every field
 * starts null until its setter runs, except index, which starts at 0, and isChapter, which starts
 * true.
 */
package com.sf.reader.util;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaDataFile implements Serializable, Cloneable {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -1815842009581499262L;
	String BookID;
	String BookType;
	String BookName;
	String ThumbURL;
	String BaseName;
	/**
	 * For books read by ReadEpubFromDB this is the number of chapter entries, not a count of
	 * printed pages.
	 */
	String TotalPages;
	String Language;
	String AuthorName;
	String Description;
	/**
	 * The field name is the same as its type name; EBookParser sets it to each chapter as that
	 * chapter closes, so it ends as the last one.
	 */
	Chapter Chapter;
	/**
	 * Set by EBookParser when eBook closes and by ReadEpubFromDB; it stays null if neither has
	 * run.
	 */
	ArrayList<Chapter> chaptersList;
	private int index;

	/**
	 * Starts true; EBookParser sets it to false when a chapter has an empty Name, and no shown
	 * code sets it back.
	 */
	private boolean isChapter = true;
	/**
	 * Written by setDownloadLink and read by getDownloadURL, despite the differing names.
	 */
	String mDownloadLink;
	private String discount;
	private String Genre;
	private String Price;
	private String mxPrice;
	
	String PublishDate;
	String Publisher;
	
	String Size;
	String LangCode;
	
	public String getLangCode() {
		return LangCode;
	}

	public String getPublishDate() {
		return PublishDate;
	}

	public String getPublisher() {
		return Publisher;
	}

	public String getSize() {
		return Size;
	}
	
	public void setLangCode(String LangCode) {
		this.LangCode = LangCode;
	}

	public void setPublishDate(String PublishDate) {
		this.PublishDate = PublishDate;
	}

	public void setPublisher(String Publisher) {
		this.Publisher = Publisher;
	}

	public void setSize(String Size) {
		this.Size = Size;
	}

    public ArrayList<Chapter> getChaptersList() {
        return chaptersList;
    }

    public void setChaptersList(ArrayList<Chapter> chaptersList) {
        this.chaptersList = chaptersList;
    }


	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getBookType() {
		return BookType;
	}

	public void setBookType(String bookType) {
		BookType = bookType;
	}

	public String getBookName() {
		return BookName;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}

	public String getThumbURL() {
		return ThumbURL;
	}

	public void setThumbURL(String thumbURL) {
		ThumbURL = thumbURL;
	}

	public String getBaseName() {
		return BaseName;
	}

	public void setBaseName(String baseName) {
		BaseName = baseName;
	}

	public String getTotalPages() {
		return TotalPages;
	}

	public void setTotalPages(String totalPages) {
		TotalPages = totalPages;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public String getAuthorName() {
		return AuthorName;
	}

	public void setAuthorName(String authorName) {
		AuthorName = authorName;
	}

	public String getDownloadURL() {
		return mDownloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		mDownloadLink = downloadLink;
	}
	
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public Chapter getChapter() {
		return Chapter;
	}

	public void setChapter(Chapter chapter) {
		Chapter = chapter;
	}


	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}

	public void setIsChapter(boolean isChapter){
		this.isChapter = isChapter;
	}
	
	public boolean isChapter(){
		return isChapter;
	}
	
	/**
	 * Object.clone copies field references, so the clone shares its chapter list and Chapter
	 * objects with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
	    return super.clone();
	}
	
	public void setGenre(String genre) {
        Genre = genre;
    }
	 
    public String getGenre() {
        return Genre;
    }
    
    public void setPrice(String Price) {
        this.Price = Price;
    }
	 
    public String getPrice() {
        return Price;
    }
    

	public String getDiscount() {
		return discount;
	}
	
	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getMxPrice() {
		return mxPrice;
	}

	public void setMxPrice(String mxPrice) {
		this.mxPrice = mxPrice;
	}
}
