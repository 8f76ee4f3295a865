/*
 * Download states reported to listeners, each carrying a numeric code.
 */
package com.sf.download;

public enum Status {

	FAIL(1), COMPLETE(2), START(3), NoCONNECTION(4),AllReadyRunning(5);

	int mCode;

	Status(int code) {
		mCode = code;
	}

}
