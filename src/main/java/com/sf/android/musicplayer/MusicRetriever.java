/*
 * Playlist contract: a song list with a current song, step and random navigation, and queries for
 * whether stepping is possible.
 */
package com.sf.android.musicplayer;

import java.util.List;

public interface MusicRetriever {

	public void prepare();
	
	public void setSongs(List<Song> songs);
	
	public void addSong(Song song);
	
	public boolean remove(Song song);
	
	public Song getRandomItem();
	
	public Song getNextItem();
	
	public Song getPrevItem();

	public Song getCurrent();

	public boolean hasNext();

	public boolean hasPrev();
	
	public List<Song> getSongs();
	
}
