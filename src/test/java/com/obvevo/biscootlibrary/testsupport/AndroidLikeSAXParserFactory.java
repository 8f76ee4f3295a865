package com.obvevo.biscootlibrary.testsupport;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX factory, named by the javax.xml.parsers.SAXParserFactory system property:
 * Android's factory processes namespaces by default, so the parsers read localName; the JVM's
 * does not. This one turns namespace awareness on and hands the rest to the JVM's own factory.
 */
public class AndroidLikeSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory mDelegate = SAXParserFactory.newDefaultInstance();

	public AndroidLikeSAXParserFactory() {
		mDelegate.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return mDelegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mDelegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mDelegate.getFeature(name);
	}
}
