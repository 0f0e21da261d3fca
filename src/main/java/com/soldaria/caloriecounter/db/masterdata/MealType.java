/*
 * Four meal slots of a day, each carrying the string resource of its localized display name.
 */
package com.soldaria.caloriecounter.db.masterdata;

import com.soldaria.caloriecounter.R;

public enum MealType implements Named {
	BREAKFAST(R.string.breakfast), LUNCH(R.string.lunch), DINNER(R.string.dinner), SNACKS(R.string.snacks);

	private int nameResId;

	private MealType(int nameResId) {
		this.nameResId = nameResId;
	}

	@Override
	public int getNameResId() {
		return nameResId;
	}
}
