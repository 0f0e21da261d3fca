/*
 * Builds the dump as one JSON object of the form
 * {"tables":[{"table_name":name,"rows":[{column:value}]}],"db_version":n}. jsonTable and jsonRow
 * point at the table and row currently open. Each open call first appends the new object to its
 * parent array, so later puts land directly in the tree that end serializes. Close calls only
 * clear those pointers, and openRow or addColumn with nothing open does nothing.
 */
package com.soldaria.caloriecounter.util.sync.export;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder implements DocumentBuilder {
    public final static String JSON_EXTENSION = "json";
    JSONObject jsonDB = new JSONObject();
    JSONObject jsonTable;
    JSONObject jsonRow;

    @Override
    public void start(int dbVersion) throws DocumentBuilderException {
        try {
            // Replaces any earlier tables array, so calling start again on the same instance
            // discards the tables built before.
            jsonDB.put("tables", new JSONArray());
            jsonDB.put("db_version", dbVersion);
        } catch (JSONException jsone) {
            throw new DocumentBuilderException("Can't start database serialization.", jsone);
        }
    }

    @Override
    public String end() throws DocumentBuilderException {
        // Serializes without clearing state; the declared exception is never thrown here.
        return jsonDB.toString();
    }

    @Override
    public void openTable(String tableName) throws DocumentBuilderException {
        if (jsonDB != null) {
            try {
                jsonTable = new JSONObject();
                jsonTable.put("table_name", tableName);
                jsonTable.put("rows", new JSONArray());
                // getJSONArray returns the array held by jsonDB, so appending to it changes the
                // document directly.
                JSONArray tables = jsonDB.getJSONArray("tables");
                tables.put(jsonTable);
                jsonDB.put("tables", tables);
            } catch (JSONException jsone) {
                throw new DocumentBuilderException("Can't start table serialization.", jsone);
            }
        }
    }

    @Override
    public void closeTable() {
        // The closed table stays in the document and only the pointer is dropped, so later openRow
        // calls are ignored until openTable runs again.
        jsonTable = null;
    }

    @Override
    public void openRow() throws DocumentBuilderException {
        if (jsonTable != null) {
            try {
                jsonRow = new JSONObject();
                JSONArray rows = jsonTable.getJSONArray("rows");
                rows.put(jsonRow);
                jsonTable.put("rows", rows);
            } catch (JSONException jsone) {
                throw new DocumentBuilderException("Can't start row serialization.", jsone);
            }
        }
    }

    @Override
    public void closeRow() {
        jsonRow = null;
    }

    @Override
    public void addColumn(String column_name, String value) throws DocumentBuilderException {
        if (jsonRow != null) {
            try {
                // Android's JSONObject removes the key when the value is null instead of storing
                // JSON null, so a NULL column is simply absent from the row.
                jsonRow.put(column_name, value);
            } catch (JSONException jsone) {
                throw new DocumentBuilderException("Can't add key-value pair.", jsone);
            }
        }
    }

    @Override
    public String getFileExtension() {
        return JSON_EXTENSION;
    }

}
