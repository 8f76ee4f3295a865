/*
 * Holds one table-of-contents entry, with its name, start page and page count all kept as strings,
 * as filled in by EBookParser from XML and by ReadEpubFromDB from an EPUB.
 */
package com.sf.reader.util;

import java.io.Serializable;

public class Chapter implements Serializable {

	private static final long serialVersionUID = 1546068601049094342L;
	private String TotalChapterPages;
    /**
     * For EPUB entries this holds a resource href, a "#" and a fragment id, not a number.
     */
    private String StartPage;
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTotalChapterPages() {
        return TotalChapterPages;
    }

    public void setTotalChapterPages(String totalChapterPages) {
        TotalChapterPages = totalChapterPages;
    }

    public String getStartPage() {
        return StartPage;
    }

    public void setStartPage(String startPage) {
        StartPage = startPage;
    }
}
