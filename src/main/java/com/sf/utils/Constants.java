package com.sf.utils;

/**
 * Shared string constants: the SharedPreferences keys used by SavePreferences, user-facing sign-in
 * messages, thumbnail size tokens and language codes. EBookUtils and SavePreferences implement
 * this interface so they can use these names without qualification.
 */
public interface Constants {
	// -------------------------------SIGN In Constants------------------------------
	
			String SIGNNED_USER_NAME = "NAME";
			/**
			 * SavePreferences uses each key here both as the storage key and as the default, so an
			 * unset email reads back as the literal "EMAIL".
			 */
			String SIGNNED_EMAIL = "EMAIL";
			String REMEMBER_EMAIL="REMEMAIL";
			String REMEMBER_FIRST_LAST_NAME="FIRSTLASTNAME";
			String REMEMBER_PASS="REMPASS";
			String SIGNIN_STATUS = "SIGN IN";
			String REMEMBER_DATE = "DATE";
			/**
			 * Key for the chosen language code; when nothing is stored,
			 * SavePreferences.getLanguage falls back to LANGUAGE_ALL.
			 */
			String LANGUAGE_SET = "LANG";
			
			// ----------------------------SIGN In Messages---------------------------

			String EnterEmailAddress = "Please enter email address to continue.";
			String EnterCorrectEmail = "Please enter correct email address to continue.";
			String EnterPassword = "Please enter password to continue.";
			String EnterPasswordLenght = "Password sholud be 8 charecter.";
			String EnterPasswordOneChar = "Password sholud contain one charecter.";
			String EnterPasswordMismatch = "Entered password is mismatched.";
			String LoginSuccess = "You have been successfully logged in.";
			String LogoutSuccess = "You have been successfully logged out.";
			
			// ----------------------------Thumbnail sizes---------------------------
			String getThumbnail_60x40="60x40";
			String getThumbnail_100x100="100x100";
			String getThumbnail_150x250="150x250";
			String getThumbnail_190x190="190x190";
			String getThumbnail_210x210="210x210";
			String getThumbnail_264x440="640x800";
			String getThumbnail_270x180="270x180";
			String getThumbnail_549x305="549x305";
			String getThumbnail_480x600="480x600";
			String getThumbnail_640x800="640x800";
			
			//-------------------Language-------------------------------------------------
			String LANGUAGE_ALL="all";
			String LANGUAGE_HINDI="hn";
			String LANGUAGE_BHOJPURI="bp";
			String LANGUAGE_BANGALI="bg";
			String LANGUAGE_MARATHI="mr";
			String LANGUAGE_TAMIL="tm";
			String LANGUAGE_TELUGU="tl";
			String LANGUAGE_MALYALAM="ml";
			String LANGUAGE_PUNJABI="pb";
}
