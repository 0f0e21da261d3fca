/*
 * Holds process-wide column order and visibility as two parallel static lists, where
 * enables.get(i) belongs to columns.get(i). Every column starts enabled, and moveColumn moves both
 * entries together so the indexes stay aligned.
 */
package com.soldaria.caloriecounter.dataprocessing.nutrition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColumnConfig {
	public static boolean columnsChanged = false;
	public static List<Column> columns = new ArrayList<Column>(Arrays.asList(Column.values()));
	public static List<Boolean> enables = new ArrayList<Boolean>();
	static {
		int colCount = columns.size();
		for(int i = 0; i < colCount; i++) {
			enables.add(true);
		}
	}
	
	/**
	 * Returns enabled columns in their current order as a new list.
	 */
	public static List<Column> visibleColumns() {
		List<Column> visible = new ArrayList<Column>(enables.size());
		for(int i = 0; i < enables.size(); i++) {
			if(enables.get(i)) {
				visible.add(columns.get(i));
			}
		}
		return visible;
	}
	
	/**
	 * to is the slot before which the column lands, counted before removal: with [A,B,C,D,E],
	 * moveColumn(1,4) yields [A,C,D,B,E].
	 */
	public static void moveColumn(int from, int to) {
		if(from == to) return;
		Column movingCol = columns.remove(from);
		int indexToInsert = to;
		if(to > from) indexToInsert = to - 1;
		if(indexToInsert >= columns.size()) columns.add(movingCol);
		else columns.add(indexToInsert, movingCol);
		
		// Same index arithmetic as for columns, so the visibility flag follows its column.
		Boolean movingEn = enables.remove(from);
		if(to > from) indexToInsert = to - 1; else indexToInsert = to;
		if(indexToInsert >= columns.size()) enables.add(movingEn);
		else enables.add(indexToInsert, movingEn);
	}
	
	/**
	 * element must be present in columns, since indexOf returns −1 otherwise and get(−1) throws.
	 */
	public static boolean isVisible(Column element) {
		int elementIndex = columns.indexOf(element);
		return enables.get(elementIndex);
	}
}
