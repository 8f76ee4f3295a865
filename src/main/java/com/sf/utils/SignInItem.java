package com.sf.utils;

/**
 * Result of a sign-in request, filled by EBookUtils.getJsonResult from the server's JSON.
 */
public class SignInItem {
	public static String LOGIN_TOKEN;

	public String status;
	public String resultCode;
	public String tokenEmail;
	public String tokenFirstName;
	public String tokenLastName;
	public String country;
	public String gender;
	public String dateofBirth;
	public String tokenDate;
	public String activityImageUrl;
}
