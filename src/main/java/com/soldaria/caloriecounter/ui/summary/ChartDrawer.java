/*
 * A single-method callback that renders a chart onto a given canvas; ChartActivity attaches one to
 * its chart view.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.graphics.Canvas;

public interface ChartDrawer {
    void onDraw(Canvas canvas);
}
