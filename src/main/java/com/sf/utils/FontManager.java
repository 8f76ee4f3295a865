/*
 * Applies fonts loaded from the app's assets to TextViews, caching each Typeface by its asset path
 * in a static map so every file is loaded only once per process. The map is a plain HashMap with
 * no synchronization.
 */
package com.sf.utils;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

public class FontManager {

	/**
	 * Keyed by the asset path exactly as passed, such as "regular.ttf"; the map is public, so
	 * other code can read or change it.
	 */
	public static HashMap<String, Typeface> mFontList = new HashMap<String, Typeface>();
	

	/**
	 * Apply the Font to text
	 * 
	 * @param mTextView
	 *            : Text view
	 * @param mFontFamily
	 *            : With extension {regular.ttf}
	 */
	public static void applyFont(TextView mTextView, String mFontFamily)  {

		try {
			if (mFontList.get(mFontFamily) != null) {
				mTextView.setTypeface(mFontList.get(mFontFamily));
			} else {

				Typeface tf = Typeface.createFromAsset(mTextView.getContext()
						.getAssets(), mFontFamily);
				if (tf != null) {
					mFontList.put(mFontFamily, tf);

					mTextView.setTypeface(tf);
				}
			}
		} catch (Exception e) {
			// A missing or unreadable asset makes createFromAsset throw; the error is logged,
			// nothing is cached, and the view keeps its typeface.
			Log.e("Font", "Error");
			e.printStackTrace();
		}

	}
}
