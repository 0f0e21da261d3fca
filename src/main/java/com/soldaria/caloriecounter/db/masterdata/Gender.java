/*
 * Maps each gender constant to a localized name string resource. Also offers deprecated helpers
 * that convert between a constant and its position in a list of display names.
 */
package com.soldaria.caloriecounter.db.masterdata;

import android.content.res.Resources;

import com.soldaria.caloriecounter.R;

public enum Gender implements Named {
	MALE(R.string.male),
	FEMALE(R.string.female);

	private int nameResId;

	private Gender(int nameResId) {
		this.nameResId = nameResId;
	}

	@Override
	public int getNameResId() {
		return nameResId;
	}

	/**
	 * The position is the declaration order, so MALE gives 0 and FEMALE gives 1. Null, or any
	 * value that matches no constant, gives -1.
	 */
	@Deprecated
	public static int getIndexOf(Gender gender) {
		Gender[] genders = Gender.values();
		for (int i = 0; i < genders.length; i++) {
			if (genders[i].equals(gender)) {
				return i;
			}
		}
		return -1;
	}

	@Deprecated
	public static CharSequence[] createGendersArray(Resources resources) {
		Gender[] genders = Gender.values();
		CharSequence[] result = new CharSequence[genders.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = resources.getString(genders[i].getNameResId());
		}
		return result;
	}
}
