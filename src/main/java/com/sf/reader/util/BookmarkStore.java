/*
 * Keeps each page's bookmark and note data in SharedPreferences as one Gson-serialized
 * PageExtraData JSON string per page, keyed by PAGE_EXTRA_DATA followed by the page index. Every
 * public method opens the same preferences file, reads that page's JSON and falls back to a fresh
 * PageExtraData when nothing is stored. The mutating methods then change the object, serialize it
 * back over the same key and commit before returning, so a later read sees the change.
 */
package com.sf.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;

public class BookmarkStore {
	/**
	 * Prefix of each page's preference key; the page index is appended as decimal text, so page 5
	 * is stored under "PAGE_EXTRA_DATA5".
	 */
	private static final String PAGE_EXTRA_DATA = "PAGE_EXTRA_DATA";

	/**
	 * Reads only and never writes; a page with no entry yields a new, unsaved PageExtraData rather
	 * than null.
	 */
	public static PageExtraData getPageExtraData(Context context, int pageindex) {
		
		SharedPreferences settings = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
		
		// The empty-string default makes Gson return null, which the check below replaces with a
		// default object.
		String pageJson = settings.getString(PAGE_EXTRA_DATA + pageindex, "");
		
		Gson gson = new Gson();
		PageExtraData pageExtraData = gson.fromJson(pageJson, PageExtraData.class);
		
		if (pageExtraData == null) {
			pageExtraData = new PageExtraData();
		}
		
		return pageExtraData;
	}
	
	private static String getKey() {
		return null;
	}
	
	/**
	 * Returns the value that PageExtraData.toggleBookmark gives, after the toggled object has been
	 * saved.
	 */
	public static boolean toggleBookMark(Context context, int pageindex) {
		
		SharedPreferences settings = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		Gson gson = new Gson();
		
		String pageJson = settings.getString(PAGE_EXTRA_DATA + pageindex, "");
		PageExtraData pageExtraData = gson.fromJson(pageJson, PageExtraData.class);
		 
		if (pageExtraData == null) {
			pageExtraData = new PageExtraData();
		}
		 
		boolean isBookmarked = pageExtraData.toggleBookmark();
		String bookMarkJson = gson.toJson(pageExtraData);
		editor.putString(PAGE_EXTRA_DATA + pageindex, bookMarkJson);
		// commit writes synchronously, so the new state is stored before the result is returned.
		editor.commit();
		
		return isBookmarked;
	}
	
	
	/**
	 * Passes noteStr to PageExtraData.addNote and saves the whole page object back under the same
	 * key; a page with no stored data starts from a fresh object.
	 */
	public static void addNote(Context context, int pageindex, String noteStr) {
	      SharedPreferences settings = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
	      Editor editor = settings.edit();
	      
	      Gson gson = new Gson();
	      
	      String pageJson = settings.getString(PAGE_EXTRA_DATA + pageindex, "");
	      PageExtraData pageExtraData = gson.fromJson(pageJson, PageExtraData.class);
	         
	      if (pageExtraData == null) {
	    	  pageExtraData = new PageExtraData();
	      }
	         
	      pageExtraData.addNote(noteStr);
	      String notesJson = gson.toJson(pageExtraData);
	      editor.putString(PAGE_EXTRA_DATA + pageindex, notesJson);
	      editor.commit();

    }
	
	/**
	 * Hands both strings to PageExtraData.editNote and rewrites the page entry with the result, so
	 * the whole object is replaced, not just one note.
	 */
	public static void editNote(Context context, int pageindex, String oldNote, String newNoteStr) {
	      SharedPreferences settings = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
	      Editor editor = settings.edit();
	      
	      Gson gson = new Gson();
	      
	      String pageJson = settings.getString(PAGE_EXTRA_DATA + pageindex, "");
	      PageExtraData pageExtraData = gson.fromJson(pageJson, PageExtraData.class);
	         
	      if (pageExtraData == null) {
	    	  pageExtraData = new PageExtraData();
	      }
	         
	      pageExtraData.editNote(oldNote, newNoteStr);
	      String notesJson = gson.toJson(pageExtraData);
	      editor.putString(PAGE_EXTRA_DATA + pageindex, notesJson);
	      editor.commit();

    }
	
	/**
	 * Calls PageExtraData.removeNote and stores the result; for a page with nothing stored, this
	 * still writes a fresh object's JSON under the key.
	 */
	public static void deleteNote(Context context, int pageindex, String note) {
	      SharedPreferences settings = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
	      Editor editor = settings.edit();
	      
	      Gson gson = new Gson();
	      
	      String pageJson = settings.getString(PAGE_EXTRA_DATA + pageindex, "");
	      PageExtraData pageExtraData = gson.fromJson(pageJson, PageExtraData.class);
	         
	      if (pageExtraData == null) {
	    	  pageExtraData = new PageExtraData();
	      }
	         
	      pageExtraData.removeNote(note);
	      String notesJson = gson.toJson(pageExtraData);
	      editor.putString(PAGE_EXTRA_DATA + pageindex, notesJson);
	      editor.commit();

    }
	
}
