/*
 * Holds a language name and code pair, each with its own setter and getter.
 */
package com.sf.network;

public class LangugeData {
	private String LangName, LangCode;
	public void setLangName(String langName){
		this.LangName = langName;
	}
	public String getLangName() {
		return this.LangName;
	}

	public void setLangCode(String langCode){
		this.LangCode = langCode;
	}
	
	public String getLangCode(){
		return this.LangCode;
	}
}
