/*
 * Plain holder for one chart point: two float coordinates and their display text.
 */
package com.soldaria.caloriecounter.dataprocessing.summary;

public class ChartDot {

    public float xValue;
    public float yValue;

    public String formattedXValue;
    public String formattedYValue;

}
