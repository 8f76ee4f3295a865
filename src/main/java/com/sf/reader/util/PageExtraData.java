/*
 * Holds one page's bookmark flag and its notes in insertion order. Notes are matched by equal
 * text, so with duplicates only the first match is edited or removed.
 */
package com.sf.reader.util;

import java.util.ArrayList;

/**
 * One page's bookmark flag and notes, stored by BookmarkStore as Gson JSON.
 */
public class PageExtraData {
	private boolean bookmarked;
	private ArrayList<String> notes = new ArrayList<String>();

	public boolean toggleBookmark() {
		bookmarked = !bookmarked;
		return bookmarked;
	}

	public void addNote(String note) {
		notes.add(note);
	}

	public void editNote(String oldNote, String newNote) {
		int i = notes.indexOf(oldNote);
		// An old note not found leaves the list unchanged.
		if (i != -1) {
			notes.set(i, newNote);
		}
	}

	public void removeNote(String note) {
		notes.remove(note);
	}

	public String[] getAllNotes() {
		return notes.toArray(new String[notes.size()]);
	}
}
