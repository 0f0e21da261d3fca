/*
 * Holds one bar's scheduled and active amounts and the text shown for it.
 */
package com.soldaria.caloriecounter.dataprocessing.summary;

public class ComplexBarChartDot {

    public float scheduledValue;
    public float activeValue;
    public String formattedTextValue;

    public ComplexBarChartDot() {
    }
}
