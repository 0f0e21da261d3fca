/*
 * Metric and imperial unit choices, each tied to a localized name string resource. Deprecated
 * helpers convert between a constant and its position in a display list.
 */
package com.soldaria.caloriecounter.db.masterdata;

import android.content.res.Resources;

import com.soldaria.caloriecounter.R;

public enum MeasurementSystem implements Named {
    METRIC(R.string.metric), IMPERIAL(R.string.imperial);

    private int nameResId;

    private MeasurementSystem(int nameResId) {
        this.nameResId = nameResId;
    }

    @Override
    public int getNameResId() {
        return nameResId;
    }

    /**
     * Returns the declaration position, 0 for METRIC and 1 for IMPERIAL, or -1 for null.
     */
    @Deprecated
    public static int getIndexOf(MeasurementSystem measurementSystem) {
        MeasurementSystem[] measurementSystems = MeasurementSystem.values();
        for (int i = 0; i < measurementSystems.length; i++) {
            if (measurementSystems[i].equals(measurementSystem)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves each name through the given Resources in declaration order, so array slot i matches
     * index i.
     */
    @Deprecated
    public static CharSequence[] createMeasurementSystemsArray(Resources resources) {
        MeasurementSystem[] measurementSystems = MeasurementSystem.values();
        CharSequence[] result = new CharSequence[measurementSystems.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = resources.getString(measurementSystems[i].getNameResId());
        }
        return result;
    }
}
