/*
 * Reads a hierarchical food catalogue from key/value XML and stores it as FoodTreeNode rows linked
 * to their parents. parseArray and parseDict recurse into each other: a dict's array becomes its
 * child list, and an array's dicts or bare strings become nodes. The whole tree is built in memory
 * first. One transaction then walks it depth first, inserting each parent before its children.
 * Subclasses reuse the protected parsing and saving methods.
 */
package com.soldaria.caloriecounter.db.xml;

import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.FoodTreeNodeDao;
import com.soldaria.caloriecounter.db.entities.FoodTreeNode;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FoodTreeHandler implements XmlHandler {

    /**
     * A parse-time node that keeps its children in memory until saveNodeRecursive links each one
     * to its parent.
     */
    static class FoodTreeNodeXml extends FoodTreeNode {
        final List<FoodTreeNodeXml> childNodes = new ArrayList<FoodTreeNodeXml>();
    }

    @Override
    public void parseAndSave(XmlPullParser xpp, DatabaseHelper helper) throws XmlPullParserException, IOException {
        List<FoodTreeNodeXml> list = new ArrayList<FoodTreeNodeXml>();  // here are read all food tree

        while (true) {
            int eventType = xpp.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG && "array".equals(xpp.getName())) {
                list.addAll(parseArray(xpp));
            }
        }

        // All nodes commit or roll back together; SQLException is logged and rethrown as IOException.
        try {
            final FoodTreeNodeDao dao = helper.getFoodTreeNodeDao();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (FoodTreeNodeXml node : list) {
                        saveNodeRecursive(node, dao);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e(TAG, "Error saving food tree", e);
            throw new IOException("Error saving food tree", e);
        }

    }

    protected List<FoodTreeNodeXml> parseArray(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String tag = null;
        List<FoodTreeNodeXml> result = new ArrayList<FoodTreeNodeXml>();

        int depth = xpp.getDepth();
        while (true) {
            int eventType = xpp.next();
            // Stops at this array's own end tag, which has the same depth. Deeper end tags belong
            // to nested elements and do not end the loop.
            if ((eventType == XmlPullParser.END_TAG && xpp.getDepth() <= depth) || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                tag = xpp.getName();
                // parseDict consumes through the dict's end tag, so strings inside the dict never
                // reach the TEXT branch here.
                if ("dict".equals(tag)) {
                    FoodTreeNodeXml node = parseDict(xpp);
                    result.add(node);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String text = xpp.getText();
                // A bare string item becomes a leaf node holding only its name, for example
                // <string>Apple</string>.
                if ("string".equals(tag)) {
                    FoodTreeNodeXml node = new FoodTreeNodeXml();
                    node.name = text;
                    result.add(node);
                }
            }
        }
        return result;
    }

    protected FoodTreeNodeXml parseDict(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String tag = null, key = null;
        FoodTreeNodeXml result = new FoodTreeNodeXml();
        int depth = xpp.getDepth();

        while (true) {
            int eventType = xpp.next();
            if ((eventType == XmlPullParser.END_TAG && xpp.getDepth() <= depth) || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                tag = xpp.getName();
                // The nested array's nodes become this node's children no matter which key came
                // before the array.
                if ("array".equals(tag)) {
                    List<FoodTreeNodeXml> childNodes = parseArray(xpp);
                    result.childNodes.addAll(childNodes);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tag = null;
            } else if (eventType == XmlPullParser.TEXT) {
                String text = xpp.getText();
                // A string counts as the name only after a name key; strings after any other key
                // are ignored.
                if ("key".equals(tag)) {
                    key = text;
                } else if ("string".equals(tag) && "name".equals(key)) {
                    result.name = text;
                }
            }
        }

        return result;
    }

    protected void saveNodeRecursive(FoodTreeNodeXml nodeXml, FoodTreeNodeDao dao) throws SQLException {
        // Each node is created before its children. A child's parent field is set just before that
        // child is saved, so the parent is always stored first.
        dao.create(nodeXml);
        for (FoodTreeNodeXml childNode : nodeXml.childNodes) {
            childNode.parent = nodeXml;
            saveNodeRecursive(childNode, dao);
        }
    }
}
