package com.soldaria.caloriecounter.common;

/**
 * What a details screen is opened for. It travels in fragment arguments under
 * "com.soldaria.caloriecounter.extra.ACTION_MODE".
 */
public enum ActionMode {
    /** A food picked to be logged. */
    NEW,
    /** A logged food to change or delete. */
    EDIT,
    /** Read only. */
    VIEW,
    /** A logged food that was deleted. */
    DELETE
}
