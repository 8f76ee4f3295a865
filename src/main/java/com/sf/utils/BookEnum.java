/*
 * Maps the integer status codes for books and chapters to enum constants and back, with getCode
 * giving each constant's number.
 */
package com.sf.utils;

public enum BookEnum {
	BDownloaded(1),BOOK_DOWNLOADED(2),BOOK_DOWNLOADING(3),CHAPDOWNLOADING(4),CHAPDOWNLOADED(5), CHAPFAILED(6),CHAPADDEDINQUEUE(7);
	int code;
	BookEnum(int code){
		this.code=code;
	}
	public int getCode() {
		return code;
	}
	
	/**
	 * Codes 1 to 5 and 7 map to their own constant, while 6 and any other value (0, 8, -1) reach
	 * the default, so the result is CHAPFAILED and never null.
	 */
	public static BookEnum getEnum(int code){
		BookEnum be=null;
		switch (code) {
		case 1:
			be=BDownloaded;
			break;
		case 2:
			be= BOOK_DOWNLOADED;
			break;
		case 3:
			be= BOOK_DOWNLOADING;
			break;	
		case 4:
			be= CHAPDOWNLOADING;
			break;
		case 5:
			be=  CHAPDOWNLOADED;
			break;
		case 7:
			be=CHAPADDEDINQUEUE;
			break;
		default:
			be=CHAPFAILED;
			break;
		}
		return be;
	}

}
