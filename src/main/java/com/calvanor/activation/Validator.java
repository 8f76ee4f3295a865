/*
 * Checks an activation code of the form resultCode#checksum#contentId, with further content ids
 * allowed after the first, against a given content id. valdate splits the code on #, requires OK
 * as the first field and looks for the id among the third and later fields. It then checks the
 * second field with validateChecksum. The last result code and the last content id examined stay
 * available through the getters.
 */
package com.calvanor.activation;

import java.util.Vector;

public class Validator {
	private String contentID;
	private String resCode;

	public Validator() {
	}

	/** Validate activation code. */
	public boolean valdate(String activationCode, String contId) {

		boolean isAuthenticate = false;
		try {
			// code will be resultCode#checksum#contentid;
			String stringarray[] = split(activationCode, '#');

			// Fewer than three parts gives false. An empty code also gives false: split returns
			// null, the length check throws, and the catch leaves the result unset.
			if (stringarray.length >= 3) {
				// Checking result code.
				resCode = stringarray[0];
				if (null != resCode && resCode.equals("OK")) {

					// Find content id in activation code.
					boolean contentFound = false;
					// contentID ends as the matching id, or as the last one tried when none match.
					for (int i = 2; i < stringarray.length; i++) {
						contentID = stringarray[i];
						if (contId.equals(contentID)) {
							contentFound = true;
							break;
						}
					}

					if (contentFound) {
						isAuthenticate = validateChecksum(stringarray[1]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAuthenticate;
	}

	/**
	 * check and check sum for activation code.
	 */
	private boolean validateChecksum(String chkSumStr) {
		int part1, part2, part3, part4, part5, expectedSum;
		boolean authenticated = false;
		try {
			// The field is five 5-digit numbers followed by the expected sum. For
			// 000100002000030000400005070 the parts are 10, 20, 30, 40 and 50, and
			// |20+40+50-10-30| = 70 matches the tail. A non-digit field throws and yields false.
			if (chkSumStr.length() >= 26) {
				part1 = Integer.parseInt((chkSumStr.substring(0, 5)));
				part2 = Integer.parseInt((chkSumStr.substring(5, 10)));
				part3 = Integer.parseInt((chkSumStr.substring(10, 15)));
				part4 = Integer.parseInt((chkSumStr.substring(15, 20)));
				part5 = Integer.parseInt((chkSumStr.substring(20, 25)));
				expectedSum = Integer.parseInt((chkSumStr.substring(25,
						chkSumStr.length())));
				int CalCheckSum = Math.abs(part2 + part4 + part5 - part1 - part3);
				if (CalCheckSum == expectedSum) {
					authenticated = true;
				}
			}
		} catch (Exception e) {
		}
		return authenticated;
	}

	/**
	 * Method to split string; returns null when nothing was found.
	 */
	private static String[] split(String inputstr, char splitter) {

		final Vector<String> vector = new Vector<String>();
		boolean ifFound = false;
		final StringBuffer stringBuffer = new StringBuffer();
		final int length = inputstr.length();
		for (int i = 0; i < length; i++) {
			// Each separator closes the current field, so "a##b" gives a, an empty field and b. A
			// trailing # adds no empty last field, so "OK#x#" gives OK and x.
			if (inputstr.charAt(i) == splitter) {
				vector.addElement(stringBuffer.toString());
				stringBuffer.setLength(0);
				ifFound = false;
			} else {
				stringBuffer.append(inputstr.charAt(i));
				ifFound = true;
			}
		}
		if (ifFound) {
			vector.addElement(stringBuffer.toString());
		}

		final String parts[] = new String[vector.size()];
		// Only an empty input leaves the vector empty and returns null; "#" alone yields one empty
		// field.
		if (vector.size() == 0)
			return null;
		vector.copyInto(parts);
		return parts;
	}

	public String getResCode() {
		return resCode;
	}
	
	public String getContentID() {
		return contentID;
	}
}
