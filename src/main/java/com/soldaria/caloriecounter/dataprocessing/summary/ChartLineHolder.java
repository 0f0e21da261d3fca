/*
 * Mutable data for one chart line: a list of points, kept in insertion order, and the color to
 * draw them in.
 */
package com.soldaria.caloriecounter.dataprocessing.summary;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ChartLineHolder {

    public List<ChartDot> dots = new ArrayList<ChartDot>();
    public int chartColor = Color.GREEN;

    // ---- Constructors ------------------------------------------------------

    public ChartLineHolder() {
    }
}
