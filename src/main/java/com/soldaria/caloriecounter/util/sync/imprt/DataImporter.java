/*
 * Replaces the current profile's data with the contents of a dump. importData runs inside one
 * transaction: eraseCurrentProfile first deletes the profile's rows and rows that point at them,
 * then importProfile reads the file, parses it and writes each row. Values of id and _id columns
 * are remapped. profile_id becomes the current profile's id, and other ids are shifted past the
 * target table's sqlite_sequence value, so a dumped id maps to the same new id wherever it
 * appears. The profile row is copied over the current profile instead of being inserted.
 */
package com.soldaria.caloriecounter.util.sync.imprt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Typed by the parser class at construction, but the parser is stored and used as the interface.
 */
public class DataImporter<T extends DocumentParser> {
    private SQLiteDatabase db;
    private Profile profile;
    private DocumentParser parser;

    /**
     * Maps a lower-case table name to the sqlite_sequence value read the first time that table is
     * remapped. The cached base is never changed afterwards, so with a base of 10, dumped id 5
     * becomes 16 whether it appears as a row's own id or as a reference in another table.
     */
    private Map<String, Integer> sequencesBaseValues = new HashMap<String, Integer>();

    /**
     * The writable database and the current profile are captured once here and used for the whole
     * life of the importer.
     */
    public DataImporter(DatabaseHelper helper, T parser) {
        db = helper.getWritableDatabase();
        profile = helper.getCurrentProfile();
        this.parser = parser;
    }

    /**
     * Read db dump from file and use it to replace the data of the current profile.
     *
     * @param importFilePath - path for reading db dump.
     * @throws java.io.IOException if the file can't be read.
     * @throws DocumentParserException if the dump can't be parsed.
     */
    public void importData(String importFilePath) throws IOException, DocumentParserException {
        // Transactions opened by the helper methods nest inside this one, and nothing is committed
        // unless it is marked successful. An exception during parsing or writing therefore also
        // rolls back the erase.
        db.beginTransaction();
        try {
            // delete data from current profile if it was
            eraseCurrentProfile();
            // import data from dump into current db
            importProfile(importFilePath);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void importProfile(String importFilePath) throws IOException, DocumentParserException {
        // The whole dump is loaded into memory before parsing.
        byte[] bytes = readDataFile(importFilePath);
        parser.parse(bytes);

        for (int tablesCounter = 0; tablesCounter < parser.getTablesCount(); tablesCounter++) {
            String tableName = parser.getTableName(tablesCounter);
            // Unlike eraseCurrentProfile, this check does not skip the profile table, because its
            // row is applied as an update below. The name is lower-cased for the system check, so
            // "SQLITE_SEQUENCE" is skipped too.
            if (tableName == null || !isNotSystemTable(tableName.toLowerCase()) || "foodtreenode".equalsIgnoreCase(tableName)) {
                continue;
            }
            for(int rowsCounter = 0; rowsCounter < parser.getRowsCount(tablesCounter); rowsCounter++) {
                ContentValues valuesMap = new ContentValues();
                for(int colsCounter = 0; colsCounter < parser.getColumnsCount(tablesCounter, rowsCounter); colsCounter++) {
                    Pair<String, String> pair = parser.getPair(tablesCounter, rowsCounter, colsCounter);
                    String columnName = pair.first;
                    String value = pair.second;
                    // Only columns named id or ending in _id are changed, and none in the profile
                    // table, whose id is replaced further down.
                    if ((columnName.endsWith("_id") || columnName.equals("id")) && !"profile".equalsIgnoreCase(tableName)) {
                        if ("profile_id".equals(columnName)) {
                            // Ties every imported row to the current profile, whichever profile it
                            // came from.
                            value = String.valueOf(profile.id);
                        } else {
                            // The target table comes from the column name: "food_id" maps to
                            // "food", and plain "id" maps to the row's own table. Activity ids,
                            // including the activity table's own id column, are shifted only when
                            // the dump holds an activity row with that id owned by the dumped
                            // profile; otherwise the original value is kept.
                            String possibleTableName = tableName;
                            if (!"id".equals(columnName)) {
                                possibleTableName = columnName.substring(0, columnName.length() - "_id".length()).toLowerCase();
                            }
                            // check if activity link to user profile
                            if (!"activity".equalsIgnoreCase(possibleTableName) || rowBelongToProfile(possibleTableName, value)) {
                                // generate new id for row from array
                                value = String.valueOf(getNewId(possibleTableName, Integer.valueOf(value)));
                            }
                        }
                    }
                    // Every value, including remapped ids, is stored as a String.
                    valuesMap.put(columnName, value);
                }
                // Each row runs in its own nested transaction.
                db.beginTransaction();
                // the profile row itself is updated in place, other rows are inserted
                if ("profile".equalsIgnoreCase(tableName)) {
                    // The dumped profile id is replaced with the current one and the where clause
                    // targets the current profile's row, so the rest of that row takes the dump's
                    // values.
                    valuesMap.put("id", profile.id);
                    db.update(tableName, valuesMap, "id = " + profile.id, new String[]{});
                } else {
                    // In favoritefood rows with isOwn "1", foodId is not caught by the _id rule
                    // above. It is shifted with the ownrecipe or ownfood base, chosen by isRecipe,
                    // so it agrees with the new ids given to rows of that table.
                    if ("favoritefood".equals(tableName) && valuesMap.get("isOwn").equals("1")) {
                        String s = (valuesMap.get("isRecipe").equals("1") ? "ownrecipe" : "ownfood");
                        String value = valuesMap.getAsString("foodId");
                        value = String.valueOf(getNewId(s, Integer.valueOf(value)));
                        valuesMap.put("foodId", value);
                    }
                    // Column names are quoted, so a column named after an SQL keyword
                    // (favoritediagram's "index") is inserted too.
                    ContentValues quotedValues = new ContentValues();
                    // Every value in this branch is a String, so the cast holds; only the keys
                    // gain double quotes.
                    for (Map.Entry<String, Object> entry : valuesMap.valueSet()) {
                        quotedValues.put("\"" + entry.getKey() + "\"", (String) entry.getValue());
                    }
                    // SQLiteDatabase.insert reports a failure by returning -1 rather than
                    // throwing, so a row that breaks a constraint is dropped and the import goes
                    // on.
                    db.insert(tableName, null, quotedValues);
                }
                // This marks only the nested row transaction; the outer transaction in importData
                // still decides the commit.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Searches the dump, not the database, for a row of the named table with this id and the
     * dumped profile's id; rows missing either column never match.
     */
    private boolean rowBelongToProfile(String tableName, String idValue) {
        // The dumped profile id is recomputed and the dump rescanned on every call, so each
        // activity reference costs a full pass over the dump.
        Integer dumpedProfileId = Integer.valueOf(getDumpedProfileId());
        for (int tablesCounter = 0; tablesCounter < parser.getTablesCount(); tablesCounter++) {
            if (tableName.equalsIgnoreCase(parser.getTableName(tablesCounter))) {
                // find the row with the same id
                for(int rowsCounter = 0; rowsCounter < parser.getRowsCount(tablesCounter); rowsCounter++) {
                    // find id and profile_id in it and compare with expected id
                    String profileId = "";
                    String currentId = "";
                    for(int colsCounter = 0; colsCounter < parser.getColumnsCount(tablesCounter, rowsCounter); colsCounter++) {
                        Pair<String, String> pair = parser.getPair(tablesCounter, rowsCounter, colsCounter);
                        if ("profile_id".equalsIgnoreCase(pair.first)) {
                            profileId = pair.second;
                        }
                        if ("id".equalsIgnoreCase(pair.first)) {
                            currentId = pair.second;
                        }
                    }
                    if (profileId != null && !"".equals(profileId) && currentId != null && !"".equals(currentId)) {
                        if (Integer.valueOf(profileId).equals(dumpedProfileId) &&
                                idValue.equalsIgnoreCase(currentId)) {
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * Returns the first non-empty id in any row of a profile table in the dump. If the dump has
     * none, the current profile's id is used instead.
     */
    private String getDumpedProfileId() {
        for (int tablesCounter = 0; tablesCounter < parser.getTablesCount(); tablesCounter++) {
            if ("profile".equalsIgnoreCase(parser.getTableName(tablesCounter))) {
                for (int rowsCounter = 0; rowsCounter < parser.getRowsCount(tablesCounter); rowsCounter++) {
                    for (int colsCounter = 0; colsCounter < parser.getColumnsCount(tablesCounter, rowsCounter); colsCounter++) {
                        Pair<String, String> pair = parser.getPair(tablesCounter, rowsCounter, colsCounter);
                        if ("id".equalsIgnoreCase(pair.first) && pair.second != null && !"".equals(pair.second)) {
                            return pair.second;
                        }
                    }
                }
            }
        }
        return String.valueOf(profile.id);
    }

    /**
     * Example: with a base of 10 for "food" and dumped id 5, the result is 16, and 16 is written
     * as that table's sqlite_sequence value. The nested transaction joins the one opened by
     * importData.
     */
    private int getNewId(String tableName, int delta) {
        db.beginTransaction();
        String lowercaseTableName = tableName.toLowerCase();
        int newValue = getSequenceValue(lowercaseTableName) + delta + 1; // 1 - is start value, delta - for offset for every value from exported array
        updateSequenceValue(lowercaseTableName, newValue);
        db.setTransactionSuccessful();
        db.endTransaction();
        return newValue;
    }

    /**
     * Reads sqlite_sequence only on the first request for each table. When the table has no entry
     * yet, one is created with 0 so that updateSequenceValue has a row to update; the base is then
     * 0, and dumped id 5 gets the new id 6.
     */
    private int getSequenceValue(String tableName) {
        if (!sequencesBaseValues.containsKey(tableName)) {
            Cursor c = null;
            try {
                c = db.rawQuery("select seq from sqlite_sequence where name = ?", new String[]{tableName});
                if (c.moveToFirst()) {
                    sequencesBaseValues.put(tableName, c.getInt(0));
                } else {
                    createSequenceValue(tableName, 0);
                    sequencesBaseValues.put(tableName, 0);
                }
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return sequencesBaseValues.get(tableName);
    }

    private void updateSequenceValue(String tableName, int value) {
        ContentValues values = new ContentValues();
        values.put("seq", value);
        // Updates by name and changes nothing if no row exists, which getSequenceValue prevents by
        // creating one first.
        db.update("sqlite_sequence", values, "name = ?", new String[]{tableName});
    }

    private void createSequenceValue(String tableName, int value) {
        ContentValues values = new ContentValues();
        values.put("seq", value);
        values.put("name", tableName);
        db.insert("sqlite_sequence", null, values);
    }

    /**
     * Maps the file read-only and copies it into a byte array; the size is cast to int, so the
     * file must fit in a single array.
     */
    private byte[] readDataFile(String exportFilePath) throws IOException {
        File file = new File(exportFilePath);
        FileInputStream fin = null;
        FileChannel ch = null;
        byte[] bytes;
        try {
            fin = new FileInputStream(file);
            ch = fin.getChannel();
            int size = (int) ch.size();
            MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_ONLY, 0, size);
            bytes = new byte[size];
            buf.get(bytes);
        } finally {
            // Both the stream and its channel are closed, including when mapping fails.
            if (fin != null) {
                fin.close();
            }
            if (ch != null) {
                ch.close();
            }
        }
        return bytes;
    }

    /**
     * Delete data that belongs to current profile
     */
    public void eraseCurrentProfile() {
        // walk all the tables one by one
        String sql = "select * from sqlite_master";
        // Runs in its own transaction, which nests inside importData's when called from there.
        db.beginTransaction();
        Cursor c = db.rawQuery(sql, new String[0]);

        List<String> directDependencies = new ArrayList<String>();
        List<String> indirectDependencies = new ArrayList<String>();
        // Maps each table name as listed in sqlite_master to the ids deleted from it; the second
        // pass uses it to find rows that refer to those ids.
        Map<String, HashSet<Integer>> deletedRelationsList = new HashMap<String, HashSet<Integer>>();
        Map<String, String> tableToSqlMap = new HashMap<String, String>();
        try {
            if (c.moveToFirst()) {
                do {
                    String tableName = c.getString(c.getColumnIndex("name"));
                    String tableSql = c.getString(c.getColumnIndex("sql"));

                    // tableShouldBeSkipped here also excludes profile, so the profile row itself
                    // survives the erase.
                    if (!isNotSystemTable(tableName) || tableShouldBeSkipped(tableName)) {
                        continue;
                    }
                    // The direct-or-indirect decision below is a text search of the CREATE
                    // statement, so any table whose SQL mentions profile_id anywhere is treated as
                    // owned by the profile.
                    tableToSqlMap.put(tableName, tableSql);

                    // If table contains profile_id field - it belongs to profile
                    if (tableSql.contains("profile_id")) {
                        directDependencies.add(tableName);
                        HashSet<Integer> ids = deleteRows(tableName);
                        deletedRelationsList.put(tableName, ids);
                    } else {
                        // save links to user profile table in other tables
                        indirectDependencies.add(tableName);
                    }
                }
                while (c.moveToNext());
            }
        }
        finally {
            // The second pass starts only after every direct table has been cleared, so
            // deletedRelationsList is complete whatever order sqlite_master lists the tables in.
            c.close();
        }
        // now we can delete indirect dependencies
        for (String s : indirectDependencies) {
            // A row is marked when one of its _id columns names a cleared table and holds one of
            // that table's deleted ids. For example, meal_id 4 with {4, 9} deleted from meal marks
            // the row. Rows deleted in this pass are not added to deletedRelationsList, so the
            // cleanup reaches only one level.
            final Cursor cursor = db.rawQuery("select * from " + s, new String[0]);

            HashSet<Integer> ids = new HashSet<Integer>();
            // move cursor to first row
            if(cursor.moveToFirst()) {
                int cols = cursor.getColumnCount();
                do {
                    // check every column of the row
                    for (int i = 0; i < cols; i++) {
                        String column_name = cursor.getColumnName(i);
                        if (column_name.endsWith("_id")) {

                            // generate table name from column
                            String possibleTableName = column_name.substring(0, column_name.length() - "_id".length());
                            // The prefix is lower-cased, so the lookup matches only tables whose
                            // sqlite_master name is lower case.
                            possibleTableName = possibleTableName.toLowerCase();
                            // if we've deleted rows from this table - we need to check is current row contains link to deleted one
                            if (deletedRelationsList.containsKey(possibleTableName)) {
                                if (deletedRelationsList.get(possibleTableName).contains(cursor.getInt(i))) {
                                    // The marked row's own id column is what gets deleted.
                                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                                    ids.add(id);
                                }
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
            }
            // Runs even when nothing matched; SQLite accepts an empty IN list, which deletes no
            // rows.
            batchDelete(s, ids);

            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Collects the ids of the current profile's rows, deletes them by id and returns the ids for
     * the dependency pass; the table needs an id column.
     */
    private HashSet<Integer> deleteRows(String tableName) {
        // find all rows to delete
        final Cursor cursor = db.rawQuery("select * from " + tableName + " where profile_id = ?", new String[]{String.valueOf(profile.id)});

        HashSet<Integer> ids = new HashSet<Integer>();
        if(cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                ids.add(id);
            }
            while (cursor.moveToNext());
        }
        batchDelete(tableName, ids);
        cursor.close();

        return ids;
    }

    /**
     * Ids {3, 8} become the clause "id in (3,8)"; the HashSet's iteration order does not affect
     * IN.
     */
    private void batchDelete(String tableName, Set<Integer> ids) {
        String idsAsString = "";
        for (Integer id : ids) {
            idsAsString += id + ",";
        }
        if (idsAsString.endsWith(",")) {
            idsAsString = idsAsString.substring(0, idsAsString.length() - 1);
        }
        db.delete(tableName,
                "id in (" + idsAsString + ")",
                new String[]{});
    }

    /**
     * Exact, case-sensitive name match, unlike the exporter's case-insensitive check.
     */
    private boolean tableShouldBeSkipped(String tableName) {
        Set<String> skipTables = new HashSet<String>();
        skipTables.add("foodtreenode");
        skipTables.add("profile");
        return skipTables.contains(tableName);
    }

    /**
     * Uses the same naming rules as the exporter's filter, so both sides agree on which entries
     * are system or index names.
     */
    private boolean isNotSystemTable(String tableName) {
        return !tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence") && !tableName.startsWith("uidx") && !tableName.endsWith("idx");
    }
}
