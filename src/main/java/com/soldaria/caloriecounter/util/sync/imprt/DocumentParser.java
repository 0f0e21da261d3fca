/*
 * Read-side contract: parse the dump bytes once, then address the content by table, row and column
 * index, with each column returned as a name/value pair.
 */
package com.soldaria.caloriecounter.util.sync.imprt;

import android.util.Pair;

public interface DocumentParser {
    String getFileExtension();

    void parse(byte[] bytes) throws DocumentParserException;

    int getTablesCount();

    String getTableName(int tableIndex);

    int getRowsCount(int tableIndex);

    int getColumnsCount(int tableIndex, int rowIndex);

    Pair<String, String> getPair(int tableIndex, int rowIndex, int colIndex);
}
