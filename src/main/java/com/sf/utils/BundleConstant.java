/*
 * Holds the string keys used to pass content details between screens; AudioBook and EBook are not
 * final, so any code can reassign them.
 */
package com.sf.utils;

public class BundleConstant {
	public static final String ContentType="ContentType";
	public static final String ContentId = "ContentId";
	public static final String ContentTitle = "ContentTitle";
	public static final String Price = "Price";
	public static final String ThumbnailURL = "ThumbnailURL";
	public static final String Auther = "Author";
	public static String AudioBook = "AudioBook";
	public static String EBook = "EBook";
}
