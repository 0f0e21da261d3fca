/*
 * Draws a bar chart of the data a subclass supplies, on the chart view set up by the base
 * activity. After the base setup, initControls calls onToggle, which sets the date range for the
 * checked button and asks the view to redraw. Each redraw runs the inner drawer: prepareData
 * fetches the dots, init sets the margins, paints and largest value, drawAxis picks a grid step
 * and sets yScale, and onDraw places the bars and their labels. The three must run in that order,
 * since each reads fields that the one before it sets.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;

import java.util.List;

public abstract class BarChartActivity extends ChartActivity {

    @Override
    protected ChartDrawer getChartDrawer() {
        return new BarChartDrawer();
    }

    @Override
    protected void initControls() {
        super.initControls();
        // Passing null works because onToggle ignores its view; it reads the button that
        // super.initControls just checked and then invalidates the chart.
        onToggle(null);
    }

    protected abstract List<ChartDot> prepareData();

    protected abstract String getMeasurementText();

    /**
     * These fields hold state for one draw pass only and are recomputed on every onDraw that has
     * data.
     */
    private class BarChartDrawer implements ChartDrawer {
        protected float y0;
        protected float x0;
        protected RectF drawRect;
        protected Paint pAxis;
        protected Paint pText;
        protected float yScale;
        float maxYValue;

        /**
         * The gradient runs left to right from startColor to centerColor and back to startColor,
         * spread evenly because positions are null. The fill is drawn before the 1px border so the
         * outline stays visible.
         */
        private void drawBar(Canvas canvas, RectF rect, int startColor, int centerColor, int borderColor) {
            LinearGradient lg = new LinearGradient(rect.left, rect.top, rect.right, rect.top,
                    new int[]{startColor, centerColor, startColor}, null, Shader.TileMode.CLAMP);
            Paint fillPaint = new Paint();
            fillPaint.setDither(true);
            fillPaint.setShader(lg);

            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1.0f);
            borderPaint.setColor(borderColor);

            canvas.drawRect(rect, fillPaint);
            canvas.drawRect(rect, borderPaint);
        }

        /**
         * Computes the drawing area, the paints and the maximum Y value of the dot list.
         *
         * @param canvas canvas to draw a bar chart on
         */
        protected void init(Canvas canvas, List<ChartDot> dotList) {
            // Margins are fractions of the view size, so a 500x400 view gives a drawing area from
            // (60,20) to (490,340), leaving room on the left and bottom for labels.
            float marginLeft = (float) chartImage.getWidth() * 0.12f;
            float marginRight = (float) chartImage.getWidth() * 0.02f;
            float marginTop = (float) chartImage.getHeight() * 0.05f;
            float marginBottom = (float) chartImage.getHeight() * 0.15f;
            drawRect = new RectF(marginLeft, marginTop, chartImage.getWidth() - marginRight,
                    chartImage.getHeight() - marginBottom);
            x0 = drawRect.left;
            y0 = drawRect.bottom;

            pAxis = new Paint();
            pAxis.setAntiAlias(true);
            pAxis.setColor(Color.GRAY);
            pText = new Paint();
            pText.setAntiAlias(true);
            pText.setColor(Color.GRAY);
            pText.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size));
            pText.setStrokeWidth(2.0f);

            // Assumes a non-empty list, which onDraw checks before calling.
            maxYValue = dotList.get(0).yValue;
            for (ChartDot dotItm : dotList) {
                if (maxYValue < dotItm.yValue) {
                    maxYValue = dotItm.yValue;
                }
            }
        }

        protected void drawAxis(Canvas canvas, List<ChartDot> dotList) {
            // draw axis
            canvas.drawLine(x0, y0, drawRect.right, y0, pAxis);
            canvas.drawLine(x0, y0, x0, drawRect.top, pAxis);

            String output;
            Rect bounds;
            float yDrawPos;
            float tWidth;
            float tHeight;

            // The measurement label sits below and to the left of the origin, offset by 1.2 times
            // its own size.
            output = getMeasurementText();
            bounds = new Rect();
            pText.getTextBounds(output, 0, output.length(), bounds);
            tWidth = bounds.width();
            tHeight = bounds.height();
            canvas.drawText(output, x0 - 1.2f * tWidth, y0 + 1.2f * tHeight, pText);

            // The step cycles through x3, x5/3 and x2 in integer arithmetic, giving 1, 3, 5, 10,
            // 30, 50, 100 and so on, until fewer than 7 steps fit. For a maximum of 42 it goes 1,
            // 3 (14 steps), 5 (8.4 steps), 10 (4.2 steps) and stops at 10.
            int iter = 0;
            int yValueStep = 1;
            while (maxYValue / yValueStep >= 7) {
                iter++;
                switch (iter % 3) {
                    case 0: {
                        yValueStep = yValueStep * 2;
                        break;
                    }
                    case 1: {
                        yValueStep = yValueStep * 3;
                        break;
                    }
                    case 2: {
                        yValueStep = yValueStep * 5 / 3;
                        break;
                    }
                }
            }
            if (maxYValue > 0) {
                // Rounds the maximum up to a whole step, so 42 becomes 50. With a 320px tall area
                // yScale is 6.4, and the top grid line lands on drawRect.top.
                float lMaxYValue = (float) (Math.ceil(maxYValue / yValueStep) * yValueStep);
                yScale = drawRect.height() / lMaxYValue;
                // The loop counter is a float that accumulates the step. Each grid line's value is
                // printed as its integer part.
                for (float i = yValueStep; i <= lMaxYValue; i += (float) yValueStep) {
                    yDrawPos = y0 - yScale * i;
                    canvas.drawLine(x0, yDrawPos, drawRect.right, yDrawPos, pAxis);

                    output = String.valueOf((int) i);
                    bounds = new Rect();
                    pText.getTextBounds(output, 0, output.length(), bounds);
                    tWidth = bounds.width();
                    tHeight = bounds.height();
                    // Labels end just left of the axis. The baseline is moved down half a text
                    // height so the digits sit centered on the line.
                    canvas.drawText(output, drawRect.left - 1.2f * tWidth, yDrawPos + tHeight / 2, pText);
                }
            } else {
                // With no positive value there are no grid lines. A scale of 1 turns values into
                // pixel heights directly, and zero values give flat bars.
                yScale = 1;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            String output;
            List<ChartDot> dots = prepareData();
            if ((dots != null) && (!dots.isEmpty())) {
                init(canvas, dots);
                drawAxis(canvas, dots);

                // The width is split into size+1 intervals so that bar i is centered at interval
                // i+1. For 430px and 4 dots, each interval is 86px and each bar round(68.8) = 69px
                // wide.
                float xInterval = drawRect.width() / (dots.size() + 1);
                float barWidth = Math.round(xInterval * 0.8);
                RectF barRect = new RectF();
                barRect.bottom = drawRect.bottom;
                int nCount = dots.size();
                for (int i = 0; i < nCount; i++) {
                    ChartDot dotItm = dots.get(i);
                    float h = dotItm.yValue * yScale;
                    // Bars grow upward from the shared bottom edge, so top = bottom - h.
                    barRect.top = barRect.bottom - h;
                    barRect.left = x0 + (i + 1) * xInterval;
                    barRect.left -= barWidth / 2.0f;
                    barRect.right = barRect.left + barWidth;
                    // Two fixed color sets alternate by index, so neighbouring bars look
                    // different.
                    if (i % 2 == 0) {
                        drawBar(canvas, barRect, 0xFFD4AD00, 0xFFFCF200, 0xFFD29207);
                    } else {
                        drawBar(canvas, barRect, 0xFF02A9CF, 0xFF00ECF6, 0xFF0394B6);
                    }

                    output = dotItm.formattedXValue;
                    Rect bounds = new Rect();
                    pText.getTextBounds(output, 0, output.length(), bounds);
                    float tWidth = bounds.width();
                    float tHeight = bounds.height();
                    // The x label is centered under its bar, with its baseline 1.5 text heights
                    // below the axis.
                    canvas.drawText(output, barRect.left + barWidth / 2 - tWidth / 2,
                            barRect.bottom + 1.5f * tHeight, pText);
                }
            }
        }
    }
}
