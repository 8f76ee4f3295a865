package com.sf.reader.util;

import java.io.IOException;
import java.io.InputStream;

public class MyInputStream extends InputStream{

	@Override
	public int read() throws IOException {
		// The stream holds no bytes, so every read is the end of the stream.
		return -1;
	}

	@Override
	public int available() throws IOException {
		// The base InputStream implementation reports 0 bytes available.
		return super.available();
	}
	
	

}
