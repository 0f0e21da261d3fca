/*
 * Imports one recipe tree. It runs the inherited dict parser on each dict found outside another
 * dict and saves the last one, with all its children, in one transaction.
 */
package com.soldaria.caloriecounter.db.xml;

import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.FoodTreeNodeDao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecipeXmlArrayHandler extends FoodTreeHandler {

    @Override
    public void parseAndSave(XmlPullParser xpp, DatabaseHelper helper) throws XmlPullParserException, IOException {
        // A one-element array lets the loop assign the node while the anonymous Callable captures
        // a final reference.
        final FoodTreeNodeXml[] nodes = new FoodTreeNodeXml[1];  // holds the last parsed recipe dict

        int eventType;
        String tag;

        while (true) {
            eventType = xpp.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                tag = xpp.getName();
                // parseDict consumes through the dict's end tag, so nested dicts become children
                // rather than new recipes. A later top-level dict replaces the earlier one.
                if ("dict".equals(tag)) {
                    nodes[0] = parseDict(xpp);
                }
            }
        }

        try {
            final FoodTreeNodeDao dao = helper.getFoodTreeNodeDao();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // When the document has no dict, nothing is saved, but the empty transaction
                    // still runs.
                    if (nodes[0] != null) {
                        saveNodeRecursive(nodes[0], dao);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e(TAG, "Error saving recipe tree", e);
            throw new IOException("Error saving recipe tree", e);
        }
    }
}
