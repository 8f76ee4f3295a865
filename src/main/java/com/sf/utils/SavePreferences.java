/*
 * Reads and writes settings and sign-in details in one private SharedPreferences file named by
 * KEY, with each getter paired to a setter on the same key. Setters use commit, which writes
 * synchronously, and its result is ignored. When nothing is stored, most getters return the key's
 * own name (getEmail returns "EMAIL"). Profile image, gender and birth date return "" instead, and
 * language returns "all". Several setters need an Activity even though their getters accept any
 * Context.
 */
package com.sf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SavePreferences implements Constants {

	/**
	 * Names the preferences file; changing it leaves earlier stored values unreachable.
	 */
	private static final String KEY = "CalvanorAudioBook";

	/**
	 * Returns a code such as "hn", or "all" if none has been saved.
	 */
	public static String getLanguage(Context context) {
		SharedPreferences settings = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		return settings.getString(LANGUAGE_SET, LANGUAGE_ALL);

	}

	public static void setLanguage(String mLanguage,Activity activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(LANGUAGE_SET, mLanguage);
		edit.commit();
	}
	
	/**
	 * Same result as the Context overload below; an Activity argument selects this one.
	 */
	public static String getEmail(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		return settings.getString(SIGNNED_EMAIL, SIGNNED_EMAIL);
	}
	public static String getEmail(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		return settings.getString(SIGNNED_EMAIL, SIGNNED_EMAIL);
	}

	public static void setEmail(String email, Context activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(SIGNNED_EMAIL, email);
		edit.commit();
	}

	public static String getDate(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		
		// Returns the literal "DATE" when no date is stored.
		return settings.getString(REMEMBER_DATE, REMEMBER_DATE);
	}

	public static void setDate(String mDate, Context activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(REMEMBER_DATE, mDate);
		edit.commit();
	}

	public static String getSigninResult(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		// Returns the literal "SIGN IN" when no result is stored, so it cannot be told apart from
		// a stored "SIGN IN".
		return settings.getString(SIGNIN_STATUS, SIGNIN_STATUS);
	}

	public static void setSigninResult(String result, Context activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(SIGNIN_STATUS, result);
		edit.commit();
	}

	public static String getFullName(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		// Returns "FIRSTLASTNAME" when unset; the setter needs an Activity.
		return settings.getString(REMEMBER_FIRST_LAST_NAME,REMEMBER_FIRST_LAST_NAME);
		
	}

	public static void setFullName(String fullName, Activity activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(REMEMBER_FIRST_LAST_NAME, fullName);
		edit.commit();
	}

	public static String getProfileImage(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,Context.MODE_PRIVATE);
	// Uses a literal key that is not in Constants and defaults to "".
	return settings.getString("profileimage", "");
	}

	public static void setProfileImage(String imageUrl, Activity activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString("profileimage", imageUrl);
		edit.commit();
	}

	public static String getGender(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,Context.MODE_PRIVATE);
		return settings.getString("gender", "");
	}

	public static void setGender(String gender, Activity activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString("gender", gender);
		edit.commit();
	}

	public static String getBirthDate(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,Context.MODE_PRIVATE);
		// The birth date is stored under "activitydateofBirth", separate from any date saved by
		// setDate.
		return settings.getString("activitydateofBirth", "");
	}

	public static void setBirthDate(String birthDate, Activity activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString("activitydateofBirth", birthDate);
		edit.commit();
	}
	public static void setRememberMyEmail(String email, Activity activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(REMEMBER_EMAIL, email);
		edit.commit();
	}
	public static String getRememberMyEmail(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,Context.MODE_PRIVATE);
		return settings.getString(REMEMBER_EMAIL, REMEMBER_EMAIL);
	}
	
	public static void setRememberMyPassword(String password, Activity activity) {
		SharedPreferences userDetails = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString(REMEMBER_PASS, password);
		edit.commit();
	}
	public static String getRememberMyPassword(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(KEY,Context.MODE_PRIVATE);
		// Returns the literal "REMPASS" when no password is stored.
		return settings.getString(REMEMBER_PASS, REMEMBER_PASS);
	}
}
