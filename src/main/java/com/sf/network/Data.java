/*
 * Plain holder for one catalog category: its id, name, type and section URL, plus one string map
 * per book in it. Setters are filled while parsing and getters are read by screens. getContentData
 * hands back the stored list itself, not a copy.
 */
package com.sf.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One category of books: its attributes and one string map per book in it.
 */
public class Data {
	private String CategoryId, CategoryName, CategoryType, SectionUrl;
	/**
	 * Each map holds one book's fields keyed by name; the list stays null until setContentData is
	 * called.
	 */
	private ArrayList<HashMap<String, String>> ContentData;

	public void setCategoryId(String categoryId) {
		this.CategoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.CategoryName = categoryName;
	}

	public String getCategoryName() {
		return this.CategoryName;
	}

	public void setCategoryType(String categoryType) {
		this.CategoryType = categoryType;
	}

	public String getCategoryType() {
		return this.CategoryType;
	}

	public void setSectionUrl(String sectionUrl) {
		this.SectionUrl = sectionUrl;
	}

	public String getSectionUrl() {
		return this.SectionUrl;
	}

	public void setContentData(ArrayList<HashMap<String, String>> contentData) {
		this.ContentData = contentData;
	}

	public ArrayList<HashMap<String, String>> getContentData() {
		return this.ContentData;
	}
}
