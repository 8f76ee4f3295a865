/*
 * Keeps a static reference to the running Application and stores app-wide settings in the default
 * SharedPreferences. These settings are a comma-separated list of language codes, two filter flags
 * and a genre id. The top search keys are held only in memory and are not persisted. getInstance
 * returns null until onCreate has run. Each setter writes with commit, which saves synchronously.
 */
package com.obvevo.biscootlibrary;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class EbookAppplication extends Application {


	private SharedPreferences mPreferences;
	private static EbookAppplication mEbookAppplication;
	private List<String> mList;
	public static EbookAppplication getInstance()
	{
		return mEbookAppplication;
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		mEbookAppplication = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * Adds the code to the list: "en" then "hi" gives "en,hi". A code the list already contains
	 * leaves it unchanged, and an empty list becomes just the code.
	 */
	public void setmLangCode(String mLangCode)
	{
		
		String mCodes = getmLangCode();
		if(!mCodes.equalsIgnoreCase("") && !mCodes.contains(mLangCode))
			mCodes += ","+mLangCode;
		else if(mCodes.equalsIgnoreCase(""))
			mCodes = mLangCode;
		mPreferences.edit().putString("lang", mCodes).commit();
	}
	
	public void removeLangCode(String mLangCode)
	{
		String mCodes = getmLangCode();
		
		// If the code is absent, the stored string is written back unchanged.
		if(mCodes.contains(mLangCode))
		{
			// The list is wrapped in commas so the whole code goes with one comma: "en,hi" minus
			// "en" becomes "hi", not ",hi".
			mCodes = (","+mCodes+",").replace(","+mLangCode+",", ",").replaceAll("^,|,$", "");
		}
		mPreferences.edit().putString("lang", mCodes).commit();
	}
	public String getmLangCode()
	{
		
		// Returns an empty string when nothing is stored, which both setmLangCode and
		// removeLangCode rely on.
		return mPreferences.getString("lang", "");
	}
	
	public void setLanguageFilter(boolean isLanguageFilter)
	{
		mPreferences.edit().putBoolean("filterType", isLanguageFilter).commit();
	}
	
	public boolean isLanguageFilter()
	{
		return mPreferences.getBoolean("filterType", false);
	}
	public void setFilterApplied(boolean isFilterApplied)
	{
		mPreferences.edit().putBoolean("filter", isFilterApplied).commit();
	}
	
	public boolean isFilterApplied()
	{
		return mPreferences.getBoolean("filter", false);
	}
	
	public void setGenReID(String genReID)
	{
		mPreferences.edit().putString("genre", genReID).commit();
	}
	public String getGenReID()
	{
		// Returns "1" when no genre has been saved.
		return mPreferences.getString("genre", "1");
	}
	/**
	 * Kept only in memory, so it is lost when the process ends.
	 */
	public void setTopSearchKey(List<String> mList)
	{
		this.mList = mList;		
	}
	public List<String> getTopSearchKey()
	{
		return mList;
		
	}
}
