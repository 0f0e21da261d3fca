package com.soldaria.caloriecounter.db.xml;

import com.soldaria.caloriecounter.db.DatabaseHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface XmlHandler {
    /**
     * Interface field, so it is implicitly static and final; every handler logs under
     * "XmlHandler".
     */
    final String TAG = XmlHandler.class.getSimpleName();

    /**
     * Parses the given xml parser and persists all parsed objects via
     * database helper
     * @param xpp Xml Parser
     * @param helper Database Helper
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws java.io.IOException
     */
    void parseAndSave(XmlPullParser xpp, DatabaseHelper helper) throws XmlPullParserException, IOException;
}
