package com.soldaria.caloriecounter.db.masterdata;

/**
 * Masterdata entities that have a localized name string resource
 */
public interface Named {
	/**
	 * An Android string resource id, to be resolved through Resources.
	 */
	public int getNameResId();
}
