/*
 * Draws a line chart for summary screens and makes weekly the only period choice. Subclasses
 * supply the lines and the unit caption; the inner drawer recomputes layout, paints and value
 * ranges on each draw. The grid pass finds the value ranges and the vertical scale, and the line
 * pass reuses them, so the grid must be drawn first. If there is too little data, only the frame
 * and unit caption are painted.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RadioButton;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartLineHolder;
import com.soldaria.caloriecounter.util.MeasuresConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LinearChartActivity extends ChartActivity {

    protected abstract List<ChartLineHolder> prepareData();

    protected abstract String getMeasurementText();


    @Override
    protected ChartDrawer getChartDrawer() {
        return new LinearChartDrawer();
    }

    /**
     * Hides the day option and checks the week option. Week gets the left-end toggle background
     * because it is now the first visible button. Calling onToggle makes week the active period
     * without a user tap.
     */
    @Override
    protected void initControls() {
        super.initControls();
        RadioButton bday = (RadioButton) findViewById(R.id.btn_day);
        RadioButton bweek = (RadioButton) findViewById(R.id.btn_week);

        bday.setVisibility(View.GONE);
        bday.setChecked(false);

        bweek.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_toggle_left));
        bweek.setChecked(true);
        onToggle(bweek);
    }

    /**
     * Builds a new paint on each call; drawChart calls it twice per dot, for the segment and for
     * the dot circle.
     */
    protected Paint getChartPaint(int color) {
        final Paint pGraphic = new Paint();
        pGraphic.setAntiAlias(true);
        pGraphic.setColor(color);
        pGraphic.setStrokeWidth(3.0f);
        return pGraphic;
    }

    public class LinearChartDrawer implements ChartDrawer {

        public static final double EPSILON = 0.0001;

        /**
         * Margins are pixel offsets from the chart image edges, set from its current size on each
         * draw.
         */
        protected float left_margin;

        protected float right_margin;

        protected float top_margin;

        protected float bottom_margin;

        /**
         * Paddings are fractions of the value range, not pixels.
         */
        protected float top_padding;

        protected float bottom_padding;

        protected float right_padding;

        /**
         * Pixel position of the plot's bottom-left corner, which maps to (beginX, beginY).
         */
        protected float x0;

        protected float y0;

        protected float beginY;

        protected float endY;

        protected float beginX;

        protected float endX;

        /**
         * Pixels per value unit. They are valid only after drawGrid (for y) and drawChart (for x)
         * have run.
         */
        protected float yScale;

        protected float xScale;

        protected RectF drawRect;

        protected float minYValue;

        protected float maxYValue;

        protected float minXValue;

        protected float maxXValue;

        protected Paint pAxis;

        protected Paint pText;

        protected LinearChartDrawer() {
        }

        /**
         * For a 500 by 300 image, the margins are 60 left, 10 right, 15 top and 36 bottom pixels.
         */
        protected void initMargins() {
            left_margin = chartImage.getWidth() * 0.12f;
            right_margin = chartImage.getWidth() * 0.02f;
            top_margin = chartImage.getHeight() * 0.05f;
            bottom_margin = chartImage.getHeight() * 0.12f;
        }

        protected void initPaddings() {
            top_padding = 0.05f;
            bottom_padding = 0.05f;
            right_padding = 0.02f;
        }

        /**
         * Must run after initMargins, because the plot rectangle is built from the margins.
         */
        protected void initGraphics() {
            drawRect = new RectF(left_margin, top_margin, chartImage.getWidth() - right_margin, chartImage.getHeight() - bottom_margin);

            x0 = drawRect.left;
            y0 = drawRect.bottom;

            pAxis = new Paint();
            pAxis.setStyle(Paint.Style.STROKE);
            pAxis.setStrokeWidth(1.0f);
            pAxis.setAntiAlias(true);
            pAxis.setColor(Color.GRAY);

            pText = new Paint();
            pText.setAntiAlias(true);
            pText.setColor(Color.GRAY);
            pText.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size));
            pText.setStrokeWidth(2.0f);
        }

        /**
         * Merges the dots of all lines to find the x and y bounds. Returns false for a null or
         * empty list, or when the total dot count equals the line count (for example, two lines
         * with one dot each). Every bound starts from the first dot, so values of any sign are
         * handled.
         */
        protected boolean initValues(List<ChartLineHolder> lines) {
            if (lines == null || lines.isEmpty()) {
                return false;
            }
            List<ChartDot> dots = new ArrayList<ChartDot>();
            for (ChartLineHolder lineHolder : lines) {
                dots.addAll(lineHolder.dots);
            }
            if (dots.isEmpty() || dots.size() == lines.size()) {
                return false;
            }
            minYValue = dots.get(0).yValue;
            maxYValue = dots.get(0).yValue;

            minXValue = dots.get(0).xValue;
            maxXValue = dots.get(0).xValue;

            for (ChartDot dot : dots) {
                if (minYValue > dot.yValue) {
                    minYValue = dot.yValue;
                }
                if (maxYValue < dot.yValue) {
                    maxYValue = dot.yValue;
                }
                if (minXValue > dot.xValue) {
                    minXValue = dot.xValue;
                }
                if (maxXValue < dot.xValue) {
                    maxXValue = dot.xValue;
                }
            }
            // Widens the x range by 2% so the last dot does not sit on the right border. With x
            // from 0 to 6, maxX becomes 6.12.
            maxXValue += (maxXValue - minXValue) * right_padding;
            // A flat series would have a zero range. The range is widened by 5% each way, so 100
            // becomes 95 to 105. A value of 0 stays 0, and drawGrid handles that case.
            if (Math.abs(maxYValue - minYValue) < EPSILON) {
                minYValue = minYValue * (1.0f - bottom_padding);
                maxYValue = maxYValue * (1.0f + top_padding);
            }
            return true;
        }

        protected boolean skipFirstYLabel() {
            return true;
        }

        /**
         * The frame and unit caption are drawn before the data check, so they appear even when
         * there are no values. A false return tells onDraw to skip drawChart.
         */
        protected boolean drawGrid(Canvas canvas, List<ChartLineHolder> lines) {
            canvas.drawRect(drawRect, pAxis);
            String text = getMeasurementText();
            Rect bounds_text = new Rect();
            pText.getTextBounds(text, 0, text.length(), bounds_text);
            float w = bounds_text.width();
            float h = bounds_text.height();
            canvas.drawText(text, x0 - w * 1.2f, y0 + h * 1.2f, pText);

            if (!initValues(lines)) {
                return false;
            }

            // The bounds are snapped outward to whole steps. For y from 1.3 to 3.8, step is 0.5,
            // so beginY is 1.0 and endY is 4.0.
            float step = getYStepSize(maxYValue - minYValue);
            beginY = (float) (Math.floor(minYValue / step) * step);
            endY = (float) (Math.ceil(maxYValue / step) * step);
            // This happens when both bounds snap to the same value, such as an all-zero series.
            // The range then becomes one step each side, -0.1 to 0.1.
            if (Math.abs(beginY - endY) < EPSILON) {
                beginY = minYValue - step;
                endY = maxYValue + step;
            }
            yScale = drawRect.height() / (endY - beginY);
            // Loops from one step above the bottom when skipFirstYLabel is true, so the bottom
            // frame edge gets no label. The epsilon test keeps the top line even after float
            // drift.
            for (float i = beginY + (skipFirstYLabel() ? step : 0); i < endY || Math.abs(endY - i) < EPSILON; i += step) {
                float yI = y0 - (i - beginY) * yScale;
                canvas.drawLine(x0, yI, drawRect.right, yI, pAxis);
                drawYLabel(canvas, yI, i);
            }
            return true;
        }

        /**
         * The label is right-aligned left of the plot with a 20% gap, and centered vertically on
         * its grid line.
         */
        protected void drawYLabel(Canvas canvas, float y, float value) {
            final String text = String.valueOf(MeasuresConverter.round(value, 1));
            Rect bounds_text = new Rect();
            pText.getTextBounds(text, 0, text.length(), bounds_text);
            float w = bounds_text.width();
            float h = bounds_text.height();

            canvas.drawText(text, x0 - w * 1.2f, y + h / 2, pText);
        }

        /**
         * Init order matters: the margins feed initGraphics, and the paddings feed initValues
         * inside drawGrid.
         */
        @Override
        public void onDraw(Canvas canvas) {
            initMargins();
            initPaddings();
            initGraphics();
            List<ChartLineHolder> lines = prepareData();

            if (drawGrid(canvas, lines)) {
                drawChart(canvas, lines);
            }
        }

        /**
         * Uses minX and maxX from initValues and beginY and yScale from drawGrid, so it is valid
         * only after drawGrid returned true.
         */
        private void drawChart(Canvas canvas, List<ChartLineHolder> lines) {
            beginX = minXValue;
            endX = maxXValue;
            xScale = (drawRect.width()) / (endX - beginX);
            Map<Float, ChartDot> xDotsMap = new HashMap<Float, ChartDot>();
            for (ChartLineHolder lineHolder : lines) {
                if (lineHolder.dots.isEmpty()) {
                    continue;
                }
                // The first segment runs from the first dot to itself, so each line draws its
                // first circle without a stray segment.
                ChartDot prevDot = lineHolder.dots.get(0);
                for (ChartDot dotI : lineHolder.dots) {
                    float prevX = x0 + (prevDot.xValue - beginX) * xScale;
                    float prevY = y0 - (prevDot.yValue - beginY) * yScale;
                    float xI = x0 + (dotI.xValue - beginX) * xScale;
                    float yI = y0 - (dotI.yValue - beginY) * yScale;
                    canvas.drawLine(prevX, prevY, xI, yI, getChartPaint(lineHolder.chartColor));
                    canvas.drawCircle(xI, yI, 3, getChartPaint(lineHolder.chartColor));
                    // The first dot of each line gets no x-axis label. Labels are keyed by x
                    // value, so dots sharing an x across lines give a single label.
                    if (lineHolder.dots.indexOf(dotI) != 0) {
                        xDotsMap.put(dotI.xValue, dotI);
                    }
                    prevDot = dotI;
                }
            }

            List<ChartDot> xAxisLabelsList = new ArrayList<ChartDot>();
            xAxisLabelsList.addAll(xDotsMap.values());
            Collections.sort(xAxisLabelsList, new Comparator<ChartDot>() {
                @Override
                public int compare(ChartDot chartDot, ChartDot chartDot1) {
                    final Float xVal = chartDot.xValue;
                    final Float xVal1 = chartDot1.xValue;
                    return xVal.compareTo(xVal1);
                }
            });
            // A label is blanked if its text was already used, or if it would start within one
            // text width of the last drawn label. The tick mark is drawn in every case.
            Set<String> prevText = new HashSet<String>();
            float prevX = 0;
            for (ChartDot chartDot : xAxisLabelsList) {
                float xI = x0 + (chartDot.xValue - beginX) * xScale;
                String text = chartDot.formattedXValue;
                Rect bounds_text = new Rect();
                pText.getTextBounds(text, 0, text.length(), bounds_text);
                int w = bounds_text.width();
                int h = bounds_text.height();
                if (prevText.contains(text)) {
                    text = "";
                } else {
                    prevText.add(text);
                    if (xI - prevX < w) {
                        text = "";
                    } else {
                        prevX = xI;
                    }
                }

                canvas.drawText(text, xI - w / 2, y0 + h * 1.5f, pText);
                canvas.drawLine(xI, y0, xI, y0 + 4, pAxis);
            }
        }

        /**
         * For dY of 3: 3/0.1 is 30, so the step becomes 0.2; 15 is still at least 9, so it becomes
         * 0.5; 6 is below 9, so 0.5 is returned.
         */
        protected float getYStepSize(float dY) {
            float step = getMinStepSize();
            int sizeDiff = 9;
            int iteration = 0;
            // grow the step in a 1-2-5 style sequence until fewer than 9 steps fit
            while (dY / step >= sizeDiff) {
                iteration++;
                switch (iteration % 3) {
                    case 0:
                        step = step * 2;
                        break;
                    case 1:
                        step = step * 2;
                        break;
                    case 2:
                        step = step * 5 / 2;
                        break;
                }
            }
            return step;
        }

        protected float getMinStepSize() {
            return 0.1f;
        }
    }

}
