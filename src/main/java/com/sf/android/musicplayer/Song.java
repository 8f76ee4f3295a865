package com.sf.android.musicplayer;

import java.io.Serializable;

/**
 * One playable chapter file. Serializable so it can travel as an intent extra. Two songs are equal
 * when they play the same file, so a rebuilt list of the same chapters equals the playing one.
 */
public class Song implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	private String url;
	private String bookID;
	private String thumb;
	private String key;

	public Song(String name, String path, String url) {
		this.name = name;
		this.path = path;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Song && path != null && path.equals(((Song) o).path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
