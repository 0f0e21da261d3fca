/*
 * Three mood levels declared from BAD to GOOD, with no display name resource.
 */
package com.soldaria.caloriecounter.db.masterdata;

public enum MoodType {
	BAD,
	NORMAL,
	GOOD
    ;
}
