package com.sf.network;

/**
 * SAX handler that produces one LangugeData per Genre element: GenreName as the name and GenreId
 * as the code.
 */
public class GenreParser extends LanguageParser {

	public GenreParser() {
		super("Genre", "GenreName", "GenreId");
	}
}
