/*
 * Names the kinds of feed a parser can be chosen for.
 */
package com.sf.network;

public enum ParserDecider {
	LANGUAGE(1),
	AUDIO(2),
	GENRE(3),
	RECOMMENDATION(4);
	
	private ParserDecider(int value){
		
	}
}
