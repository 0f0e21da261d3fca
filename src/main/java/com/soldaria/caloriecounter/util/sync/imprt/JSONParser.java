/*
 * Reads a dump in the JSON shape that JSONBuilder writes and answers the index queries
 * DataImporter makes. Every getter walks the parsed tree again from jsonDB, and nothing else is
 * kept, so parse must run first. Out-of-range indexes give null or 0 instead of throwing. A
 * "tables" or "rows" value that is a single object instead of an array is read as a one-element
 * array, and a missing key is read as an empty array.
 */
package com.soldaria.caloriecounter.util.sync.imprt;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser implements DocumentParser {
    public final static String JSON_EXTENSION = "json";
    JSONObject jsonDB;

    @Override
    public String getFileExtension() {
        return JSON_EXTENSION;
    }

    @Override
    public void parse(byte[] bytes) throws DocumentParserException {
        try {
            // Decodes with the platform default charset, the same one the exporter's getBytes
            // used.
            jsonDB = new JSONObject(new String(bytes));
        } catch (JSONException jsone) {
            throw new DocumentParserException("Can't parse db dump.", jsone);
        }
    }

    @Override
    public int getTablesCount() {
        return getTables().length();
    }

    @Override
    public String getTableName(int tableIndex) {
        JSONObject object = getTable(tableIndex);
        // optString gives an empty string when table_name is missing, so null means only that
        // there is no table object at that index.
        return object != null ? object.optString("table_name") : null;
    }

    @Override
    public int getRowsCount(int tableIndex) {
        JSONObject table = getTable(tableIndex);
        return table != null ? getRows(table).length() : 0;
    }

    @Override
    public int getColumnsCount(int tableIndex, int rowIndex) {
        JSONObject table = getTable(tableIndex);
        if (table != null) {
            JSONObject row = getRow(table, rowIndex);
            if (row != null) {
                // The column count is the number of keys in the row object.
                return getColumnNames(row).length();
            }
        }
        return 0;
    }

    @Override
    public Pair<String, String> getPair(int tableIndex, int rowIndex, int colIndex) {
        JSONObject table = getTable(tableIndex);
        if (table != null) {
            JSONObject row = getRow(table, rowIndex);
            if (row != null) {
                return getColumnPair(row, colIndex);
            }
        }
        return null;
    }

    protected Pair<String, String> getColumnPair(JSONObject row, int index) {
        // The index is checked against the row's names() array, and the same array supplies the
        // name, so getColumnsCount and getPair agree as long as that order stays the same between
        // calls.
        if (index >= 0 && index < getColumnNames(row).length()) {
            String name = getColumnNames(row).optString(index);
            // optString turns any stored value into text, so a number 5 comes back as "5".
            String value = row.optString(name);
            return new Pair<String, String>(name, value);
        }
        return null;
    }

    protected JSONArray getColumnNames(JSONObject row) {
        return row.names();
    }

    protected JSONObject getRow(JSONObject table, int index) {
        // optJSONObject gives null when the element is not an object, which callers treat like a
        // missing row.
        return index >= 0 && index < getRows(table).length() ? getRows(table).optJSONObject(index) : null;
    }

    protected JSONArray getRows(JSONObject table) {
        // Three cases: an array is returned as is; a single object, as in {"rows":{"a":"1"}}, is
        // wrapped into a one-row array; a missing key gives an empty array. A "rows" value of any
        // other type becomes a one-element array holding null.
        return table.has("rows") ? table.optJSONArray("rows") != null ?
                table.optJSONArray("rows") :
                new JSONArray().put(table.optJSONObject("rows")) :
                new JSONArray();
    }

    protected JSONObject getTable(int index) {
        // Uses the same bounds check as getRow, applied to the top-level table list.
        return index >= 0 && index < getTables().length() ? getTables().optJSONObject(index) : null;
    }

    protected JSONArray getTables() {
        // Applies the same three cases as getRows to the top-level "tables" key.
        return jsonDB.has("tables") ? jsonDB.optJSONArray("tables") != null ?
                jsonDB.optJSONArray("tables") :
                new JSONArray().put(jsonDB.optJSONObject("tables")) :
                new JSONArray();
    }
}
