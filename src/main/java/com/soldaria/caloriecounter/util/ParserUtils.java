package com.soldaria.caloriecounter.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;

/**
 * XML pull parsers for the seed assets.
 */
public class ParserUtils {

	/**
	 * A parser without namespaces over stream, its encoding taken from the document.
	 */
	public static XmlPullParser newPullParser(InputStream stream) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, null);
		return parser;
	}
}
