/*
 * Holds a playlist of Song objects plus the index of the current song, and moves that index
 * forward, backward or to a random slot. All methods share the list and the index: setSongs,
 * remove and clear reset or shift the index, while the step methods return null rather than move
 * past either end. Random mode replaces the step forward with a uniformly random pick that may
 * repeat the current song.
 */
package com.sf.android.musicplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Encapsulates a raw list of songs and selects a current song from it
 * based on calls to getNextItem().
 */
public class AppSpecificMusicRetriever implements MusicRetriever {
    private int position;
    private Random mRandom = new Random();
    private List<Song> mItems;

    private boolean isRandom = false;

	public void setRandom(boolean isRandom) {
		this.isRandom = isRandom;
	}
	
	public boolean isRandom() {
		return isRandom;
	}
    
    public void setSongs(List<Song> songs) {
    	if(songs == null ) throw new IllegalArgumentException("Songs should not be null");
    	// An equal list keeps the current list and position; otherwise the given list object
    	// itself is stored and playback restarts at index 0.
    	if(!this.mItems.equals(songs)) {
    		this.mItems = songs;
    		position = 0;
    	}
    }

    public void addSong(final Song song) {
        if (song != null) {
            mItems.add(song);
        }
    }

    public boolean remove(final Song song) {
        for (int i = 0; i < mItems.size(); i++) {
            final Song mSong = mItems.get(i);
            if (!mSong.equals(song)) {
                continue;
            }
            // Removing a song before the current one moves the current song one index lower, so
            // the index follows it; remove(song) drops the first equal element, which is the one
            // found at i.
            if (position > i) {
                --position;
            }
            return mItems.remove(song);
        }
        return false;
    }
    
    public AppSpecificMusicRetriever() {
        position = 0;
        mItems = new ArrayList<>();
    }

    public void prepare() {
    }

    
    public Song getRandomItem() {
        if (mItems.isEmpty())
            return null;
        position = mRandom.nextInt(mItems.size());
        return mItems.get(position);
    }
    
    public Song getNextItem() {
        // The end check comes before the random branch, so random mode also returns null when the
        // last index is current: with 3 songs, position 2 gives null.
        if (position >= (mItems.size() - 1)) {
            return null;
        }
        if (isRandom) {
            return getRandomItem();
        }
        return mItems.get(++position);
    }
    
    public Song getPrevItem() {
        if (position <= 0) {
            return null;
        }
        return mItems.get(--position);
    }

    @Override
    public Song getCurrent() {
        return mItems.isEmpty() ? null : mItems.get(position);
    }

    @Override
    public boolean hasNext() {
        return position < mItems.size() - 1;
    }

    @Override
    public boolean hasPrev() {
        return position != 0;
    }

    @Override
    public List<Song> getSongs() {
        return mItems;
    }

    public void setCurrentSongPosition(final int position) {
        // Out-of-range values are ignored: with 3 songs only 0, 1 and 2 change the position.
        if (position <= mItems.size() - 1 && position >= 0) {
            this.position = position;
        }
    }

    public void addAbove(final List<Song> songs, final int index) {
        if (mItems.isEmpty()) {
            addBottom(songs);
        } else {
            mItems.addAll(index, songs);
        }
    }

    public void addBelow(final List<Song> songs, final int index) {
        if (mItems.isEmpty()) {
            addBottom(songs);
        } else {
            // Inserts after the element at index: index 1 in [a, b, c] gives [a, b, new songs, c].
            mItems.addAll(index + 1, songs);
        }
    }

    public void addTop(final List<Song> songs) {
        if (mItems.isEmpty()) {
            addBottom(songs);
        } else {
            mItems.addAll(0, songs);
        }
    }

    public void addBottom(final List<Song> songs) {
        mItems.addAll(songs);
    }

    public int getPosition(final Song currentSong) {
        int indexOf = mItems.indexOf(currentSong);
        if (indexOf == -1) {
            int index = 0;
            for (final Song song : mItems) {
                if (song.equals(currentSong)) {
                    return index;
                }
                index++;
            }
        }
        return indexOf;
    }

    public int getPosition() {
        return position;
    }

    public void clear() {
        mItems.clear();
        position = 0;
    }

    public Song getSong(final String contentid) {
        for (final Song s : mItems) {
            // The first song whose URL contains contentid as a substring is returned; songs
            // without a URL are skipped.
            if ((s.getUrl() != null) && s.getUrl().contains(contentid)) {
                return s;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }
    
}
