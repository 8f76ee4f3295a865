/*
 * Builds a MetaDataFile for a downloaded EPUB: it seeds author, type and ID from the book's
 * database row, then opens the book ID plus ".epub" in the home catalog folder with epublib. It
 * overwrites the author, adds the title and flattens the table of contents into chapters.
 * logTableOfContents walks the contents recursively, parent before children, adding one Chapter
 * per entry. Any exception is printed and the partly filled object is returned.
 */
package com.sf.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sf.database.Book;
import com.sf.database.DataBase;
import com.sf.utils.EBookUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

public class ReadEpubFromDB{

	public static MetaDataFile getePubInformation(String mBookID,Context mActivity) {
		MetaDataFile mMetaDataFile = null;
		try{
			// Created first, so a failure in any later step still returns an object holding the
			// fields set before it.
			mMetaDataFile = new MetaDataFile();
			ArrayList<Chapter> mChapters = new ArrayList<Chapter>();
			Book mBook = DataBase.getSingleBook(mActivity, mBookID);
			// Overwritten below by the EPUB's author list; the database value is kept only if
			// reading the EPUB fails.
			mMetaDataFile.setAuthorName(mBook.getAutherName());
			mMetaDataFile.setBookType(mBook.getBookType());
			mMetaDataFile.setBookID(mBookID);
			// load the book from the home catalog folder
			File mFileReal = new File(EBookUtils.getHomeCatalogPath(mActivity),mBookID+".epub");
			nl.siegmann.epublib.domain.Book book;
			try (FileInputStream mStream = new FileInputStream(mFileReal)) {
				book = (new EpubReader()).readEpub(mStream);
			}
			Metadata mData = book.getMetadata();
			
			// This stores the string form of the whole author list, not a single name.
			mMetaDataFile.setAuthorName(mData.getAuthors().toString());
			mMetaDataFile.setBookName(book.getTitle());
			
			// The cover is decoded only to log its size; it is not stored in the result.
			if(book.getCoverImage() != null){
				
				Bitmap coverImage = BitmapFactory.decodeStream(book.getCoverImage().getInputStream());
				if (coverImage != null)
					Log.i("epublib", "Coverimage is " + coverImage.getWidth() + " by " + coverImage.getHeight() + " pixels");
			}
			

			logTableOfContents(book.getTableOfContents().getTocReferences(), 0,mChapters);
			mMetaDataFile.setChaptersList(mChapters);
			// Each entry counts as one page, so 12 kept entries give TotalPages "12".
			mMetaDataFile.setTotalPages(String.valueOf(mChapters.size()));
			// Replaces the book type taken from the database row.
			mMetaDataFile.setBookType("EBook");
			}catch (Exception e) {
				e.printStackTrace();
			}
	 return mMetaDataFile;
}

	/**
	 * Adds entries in pre-order, so a parent always comes before its children, and stops on a null
	 * list, which ends the recursion at leaves.
	 */
	public static void logTableOfContents(List<TOCReference> tocReferences, int depth,ArrayList<Chapter> mChapList) {
		if (tocReferences == null) {
			return;
		}
		for (TOCReference tocReference : tocReferences) {
			StringBuilder tocString = new StringBuilder();
			// Nested names keep their tab prefix; a section two levels down is stored as
			// "\t\tSection".
			for (int i = 0; i < depth; i++) {
				tocString.append("\t");
			}
			tocString.append(tocReference.getTitle());
			Log.i("epublib", tocString.toString()+"-"+tocReference.getResource().getHref());
			String tocText = tocString.toString();
			
			Chapter mChapter = new Chapter();
			mChapter.setName(tocString.toString());
			// For example, href text/ch1.html and fragment sec2 give "text/ch1.html#sec2".
			mChapter.setStartPage(tocReference.getResource().getHref()+"#"+tocReference.getFragmentId());
			mChapter.setTotalChapterPages(String.valueOf(1));
			// skip the book's own table of contents entry
			if (!(tocText.contains("Table of Contents") && tocReference.getResource().getHref().contains("toc"))){
			mChapList.add(mChapter);
			}
			logTableOfContents(tocReference.getChildren(), depth + 1,mChapList);
		}
	}

}
