/*
 * Reads activities from key/value dictionary XML and stores them in the database. parseAndSave
 * finds each array, parseArray turns each dict child into an Activity through parseDict, and every
 * result is collected in memory. A single transaction then inserts them all through ActivityDao.
 * Each method advances the same parser, so each nested call must consume exactly up to its own
 * closing tag.
 */
package com.soldaria.caloriecounter.db.xml;

import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.entities.Activity;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActivitiesHandler implements XmlHandler {

    @Override
    public void parseAndSave(XmlPullParser xpp, DatabaseHelper helper) throws XmlPullParserException, IOException {
        List<Activity> activities = new ArrayList<Activity>();  // all activities within arrays

        while (true) {
            int eventType = xpp.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            // parseArray consumes everything up to the array's end tag, so arrays nested inside it
            // never show up here as separate starts.
            if (eventType == XmlPullParser.START_TAG && "array".equals(xpp.getName())) {
                activities.addAll(parseArray(xpp));
            }
        }

        // One transaction: a failing create rolls back every activity. SQLException is logged
        // and rethrown as IOException, so the caller can tell the save failed.
        try {
            final ActivityDao dao = helper.getActivityDao();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (Activity activity : activities) {
                        dao.create(activity);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e(TAG, "Error saving food tree", e);
            throw new IOException("Error saving activities", e);
        }
    }

    private List<Activity> parseArray(XmlPullParser xpp) throws IOException, XmlPullParserException {
        List<Activity> result = new ArrayList<Activity>();
        final int depth = xpp.getDepth();

        while (true) {
            int eventType = xpp.next();
            // An END_TAG has the same depth as its START_TAG, so an end tag at this depth or
            // shallower is the array's own close. END_DOCUMENT also stops the loop on truncated
            // input.
            if ((eventType == XmlPullParser.END_TAG && xpp.getDepth() <= depth) || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();
                // Only dict children become activities; any other child element is passed over.
                if ("dict".equals(tag)) {
                    Activity activity = parseDict(xpp);
                    result.add(activity);
                }
            }
        }

        return result;
    }

    private Activity parseDict(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String tag = null, key = null;
        final Activity result = new Activity();
        final int depth = xpp.getDepth();

        while (true) {
            int eventType = xpp.next();
            if ((eventType == XmlPullParser.END_TAG && xpp.getDepth() <= depth) || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                tag = xpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                // Clearing tag on every end tag keeps whitespace between elements from being read
                // as a value.
                tag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String text = xpp.getText();
                if ("key".equals(tag)) {
                    key = text;
                } else if ("integer".equals(tag) && "calories_per_hour".equals(key)) {
                    result.caloriesPerHour = Float.parseFloat(text);
                } else if ("string".equals(tag) && "name".equals(key)) {
                    result.name = text;
                }
            }
        }

        return result;
    }
}
