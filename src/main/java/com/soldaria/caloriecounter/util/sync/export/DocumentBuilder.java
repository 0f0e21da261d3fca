/*
 * Contract the exporter drives in a fixed order: start once, then openTable, openRow, addColumn,
 * closeRow and closeTable for each table, and end once to get the serialized text.
 */
package com.soldaria.caloriecounter.util.sync.export;

public interface DocumentBuilder {

    void start(int dbVersion) throws DocumentBuilderException;

    String end() throws DocumentBuilderException;

    void openTable(String tableName) throws DocumentBuilderException;

    void closeTable();

    void openRow() throws DocumentBuilderException;

    void closeRow();

    void addColumn(String columnName, String value) throws DocumentBuilderException;

    String getFileExtension();

}
