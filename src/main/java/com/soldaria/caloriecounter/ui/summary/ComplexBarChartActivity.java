/*
 * Base activity for a bar chart that compares an active and a scheduled value for each data point.
 * A fixed view (chartImage) draws the axes, the unit label and the horizontal gridlines with value
 * labels. A second view inside a horizontal scroll container draws the bars, one slot per dot, and
 * grows wider than the screen when slots would fall below the minimum step. Subclasses supply the
 * dots and the unit text; initControls loads them once and onToggle reloads them through
 * rebuildChart. Layout listeners build the plot rectangles and drawers once views have sizes, and
 * both layers scale against the shared maximumYValue. getChartBitmap merges both layers into one
 * bitmap.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ComplexBarChartDot;

import java.util.List;

public abstract class ComplexBarChartActivity extends ChartActivity {
    /**
     * These three sizes are in dp and are converted with dip2Px where they are used.
     */
    private static final float BAR_WIDTH = 25f;
    private static final float MIN_BAR_STEP = 42f;
    private static final int SCROLL_STEP = 100;

    private ChartScrollView chartScroll;
    private ChartView scrollChartImage;
    private ImageView scrollLeftImage;
    private ImageView scrollRightImage;
    /**
     * Plot area in chartImage pixel coordinates, null until ChartScrollLayoutListener first runs;
     * the scrolled bars are placed from its left edge.
     */
    RectF drawRect;
    /**
     * Full bounds of the bar view from its own origin, replaced on every layout of that view.
     */
    RectF scrollRect;
    protected Paint pAxis;
    protected Paint pText;
    List<ComplexBarChartDot> dots;
    /**
     * Largest active or scheduled value across all dots, or 0 when there are none; both drawers
     * derive their vertical scale from it.
     */
    float maximumYValue;

    protected ChartDrawer getChartDrawer() {
        return null;
    }

    @Override
    public void onToggle(View view) {
        super.onToggle(view);
        // Data is reloaded after the superclass has handled the toggle, so prepareData runs with
        // the toggled state.
        rebuildChart();
    }

    /**
     * Recomputes dots and the maximum, then resizes and redraws both layers; relies on drawRect
     * having been set by an earlier layout pass.
     */
    protected void rebuildChart() {
        dots = prepareData();
        init(dots);
        scrollChartImage.setmWidth(getChartImageWidth());
        // The new width is set before requestLayout, and the resulting layout fires
        // ChartImageLayoutListener, which swaps in a bar drawer sized to that width.
        scrollChartImage.requestLayout();
        scrollChartImage.invalidate();
        // The grid view is redrawn as well because its axis top and labels follow maximumYValue.
        chartImage.invalidate();
    }

    @Override
    protected void initControls() {
        super.initControls();
        chartScroll = (ChartScrollView) findViewById(R.id.chartScroll);
        chartScroll.setVisibility(View.VISIBLE);
        chartScroll.setLayoutChangedListener(new ChartScrollLayoutListener());
        scrollChartImage = (ChartView) findViewById(R.id.scrollChartImage);
        scrollChartImage.setVisibility(View.VISIBLE);
        scrollChartImage.setLayoutChangedListener(new ChartImageLayoutListener());
        scrollLeftImage = (ImageView) findViewById(R.id.scrollLeftImage);
        scrollLeftImage.setVisibility(View.VISIBLE);
        scrollLeftImage.setOnClickListener(new ScrollClickListener(-(int) dip2Px(SCROLL_STEP)));
        scrollRightImage = (ImageView) findViewById(R.id.scrollRightImage);
        scrollRightImage.setVisibility(View.VISIBLE);
        scrollRightImage.setOnClickListener(new ScrollClickListener((int) dip2Px(SCROLL_STEP)));
        updateDateDistance();
        // Paints are created before any drawing, since both drawers read pAxis and pText.
        createStyles();
        // Dots are loaded before the first layout pass, so ChartScrollLayoutListener can size the
        // bar view from dots.size().
        dots = prepareData();
        init(dots);
    }

    private void init(List<ComplexBarChartDot> dots) {
        // Null and empty lists both give 0, which drawGrid treats as no grid with a scale of 1.
        if (dots != null && !dots.isEmpty()) {
            maximumYValue = getMaxYValue(dots);
        } else {
            maximumYValue = 0;
        }
    }

    private void createStyles() {
        pAxis = new Paint();
        pAxis.setAntiAlias(true);
        pAxis.setColor(Color.GRAY);

        pText = new Paint();
        pText.setAntiAlias(true);
        pText.setColor(Color.GRAY);
        pText.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size));
        pText.setStrokeWidth(2f);
    }

    protected abstract List<ComplexBarChartDot> prepareData();

    protected abstract String getMeasurementText();

    /**
     * Starts from 0, so negative values never raise the result; for example, active 1800 and
     * scheduled 2000 give 2000.
     */
    protected float getMaxYValue(List<ComplexBarChartDot> dots) {
        float result = 0;
        for (final ComplexBarChartDot dot : dots) {
            if (result < dot.activeValue) {
                result = dot.activeValue;
            }
            if (result < dot.scheduledValue) {
                result = dot.scheduledValue;
            }
        }
        return result;
    }

    /**
     * Splits the width into dots.size()+1 equal slots with a floor of MIN_BAR_STEP; for example,
     * 600px and 4 dots give 120px, while 20 dots give 600/21≈28.6px, which is raised to 42dp (84px
     * at density 2).
     */
    private float getBarStepSize(float chartWidth) {
        float minBarStep = dip2Px(MIN_BAR_STEP);
        float barStep = chartWidth / (dots.size() + 1);
        if (barStep < minBarStep) {
            barStep = minBarStep;
        }
        return barStep;
    }

    /**
     * Never narrower than drawRect; with 20 dots and an 84px step it returns 84×21=1764px, so the
     * scroll view can move across the surplus.
     */
    private int getChartImageWidth() {
        int result = Math.round(drawRect.width());
        return Math.max(result, Math.round(getBarStepSize(drawRect.width()) * (dots.size() + 1)));
    }

    @Override
    protected Bitmap getChartBitmap() {
        View barView = findViewById(R.id.scrollChartImage);
        Bitmap barImage = Bitmap.createBitmap(barView.getWidth(), barView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas barCanvas = new Canvas(barImage);
        barView.draw(barCanvas);

        View gridView = findViewById(R.id.chartImage);
        int width = Math.max(gridView.getWidth(), barImage.getWidth() + Math.round(drawRect.left));
        Bitmap gridImage = Bitmap.createBitmap(width, gridView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas gridCanvas = new Canvas(gridImage);
        gridView.draw(gridCanvas);

        // stretch the last grid column over the area covered by the scrolled bars
        Rect destGridRect = new Rect(Math.round(drawRect.right), 0, Math.round(drawRect.left + barImage.getWidth()), gridImage.getHeight());
        // The source is the single pixel column just left of drawRect.right; with right=700 and
        // bars ending at 1824, column 699 is stretched across 700 to 1824.
        Rect srcGridRect = new Rect(Math.round(drawRect.right) - 1, 0, Math.round(drawRect.right), gridImage.getHeight());
        gridCanvas.drawBitmap(gridImage, srcGridRect, destGridRect, null);

        // The bars are scaled vertically into drawRect's top-to-bottom span and kept at their full
        // width.
        Rect destRect = new Rect(Math.round(drawRect.left),
                Math.round(drawRect.top),
                Math.round(drawRect.left + barImage.getWidth()),
                Math.round(drawRect.bottom));
        Rect srcRect = new Rect(0, 0, barImage.getWidth(), barImage.getHeight());
        gridCanvas.drawBitmap(barImage, srcRect, destRect, null);

        // With drawRect.left=60, the first 30 columns are dropped and a 1824px grid image becomes
        // 1794px wide.
        Bitmap image = Bitmap.createBitmap(gridImage.getWidth() - Math.round(drawRect.left / 2), gridImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Rect srcR = new Rect(Math.round(drawRect.left / 2), 0, gridImage.getWidth(), gridImage.getHeight());
        Rect destR = new Rect(0, 0, image.getWidth(), image.getHeight());
        canvas.drawBitmap(gridImage, srcR, destR, null);

        return image;
    }

    /**
     * Draws the scrollable layer: a scheduled bar, an overlaid active bar and a rotated value
     * label for each dot.
     */
    private class ComplexBarChartDrawer extends RectChartDrawer {
        private static final float MARKER_WIDTH = 3.2f;
        private static final float MARKER_HEIGHT = 6.4f;
        private static final float TEXT_OFFSET = 3.0f;

        protected ComplexBarChartDrawer(RectF drawingRect) {
            super(drawingRect);
        }

        /**
         * Fills the rectangle with a gradient that runs from the edge colour to the centre colour
         * and back, strokes a 1px outline, and can add a triangle at the top-right corner.
         */
        private void drawBar(Canvas canvas, RectF rect, int baseColor, int centerColor, int outlineColor, boolean drawNonAcheivedFlag) {
            Shader shader = new LinearGradient(rect.left, rect.top, rect.right, rect.top,
                    new int[] {
                            baseColor,
                            centerColor,
                            baseColor
                    }, null, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setShader(shader);

            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1f);
            borderPaint.setColor(outlineColor);

            canvas.drawRect(rect, paint);
            canvas.drawRect(rect, borderPaint);

            // A 1px gap from the bar, then a triangle whose tip points left at the bar's top edge
            // and whose far side is 2×MARKER_WIDTH px tall; MARKER_WIDTH is used as raw pixels.
            if (drawNonAcheivedFlag) {
                PointF point1 = new PointF(rect.right + 1, rect.top - 1);
                PointF point2 = new PointF(point1.x + MARKER_WIDTH, point1.y - MARKER_WIDTH);
                PointF point3 = new PointF(point1.x + MARKER_WIDTH, point1.y + MARKER_WIDTH);

                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(point1.x, point1.y);
                path.lineTo(point2.x, point2.y);
                path.lineTo(point3.x, point3.y);
                path.lineTo(point1.x, point1.y);
                path.close();

                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStrokeWidth(1f);
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setAntiAlias(true);
                canvas.drawPath(path, p);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (dots == null || dots.isEmpty()) {
                return;
            }

            // The grid is computed but not drawn here, only to get the same yScale and rounded
            // axis top that GridChartDrawer uses.
            float yScale = drawGrid(canvas, maximumYValue, false);
            float barWidth = dip2Px(BAR_WIDTH);
            // drawingRect here is scrollRect, whose width was set to step×(n+1), so this gives
            // back the same step as the grid width did.
            float barStep = getBarStepSize(drawingRect.width());
            RectF activeBarRect = new RectF();
            activeBarRect.bottom = drawingRect.bottom;
            int dotsSize = dots.size();
            for (int i = 0; i < dotsSize; i++) {
                ComplexBarChartDot dotItm = dots.get(i);
                float activeBarHeight = dotItm.activeValue * yScale;
                activeBarRect.top = activeBarRect.bottom - activeBarHeight;
                // Bar i is centred on slot boundary i+1, which leaves one empty step at each end.
                activeBarRect.left = drawingRect.left + (i + 1) * barStep;
                activeBarRect.left -= barWidth / 2;
                activeBarRect.right = activeBarRect.left + barWidth;
                RectF schedulebarRect = new RectF(activeBarRect);
                float schedulbarHeight = dotItm.scheduledValue * yScale;
                schedulebarRect.top = schedulebarRect.bottom - schedulbarHeight;
                // The scheduled bar is drawn first, so the active bar covers it and the scheduled
                // bar shows only where it is taller.
                drawBar(canvas, schedulebarRect, 0xFFF0F0F0, 0xFFFFFFFF, 0xFFDEDDDD, true);
                drawBar(canvas, activeBarRect, 0xFF83BE00, 0xFFCAF800, 0xFF7AAE11, false);

                String text = dotItm.formattedTextValue;
                Rect bounds = new Rect();
                pText.getTextBounds(text, 0, text.length(), bounds);
                float textHeight = bounds.height();

                // Rotating -90° about the bar's bottom centre makes the text run upward from the
                // base; save and restore keep the rotation from carrying over to the next bar.
                canvas.save();
                canvas.rotate(-90, activeBarRect.left + barWidth / 2, activeBarRect.bottom);
                canvas.drawText(text,
                        activeBarRect.left + barWidth / 2 + dip2Px(TEXT_OFFSET),
                        activeBarRect.bottom + textHeight / 2,
                        pText);
                canvas.restore();
            }
        }
    }

    /**
     * Draws the fixed layer in order: axes, the unit label below and left of the origin, then the
     * visible gridlines with labels.
     */
    private class GridChartDrawer extends RectChartDrawer {
        protected GridChartDrawer(RectF drawingRect) {
            super(drawingRect);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawAxis(canvas);
            drawMeasurementText(canvas);
            drawGrid(canvas, maximumYValue, true);
        }

    }

    /**
     * Shared drawing helpers that work within one plot rectangle and use the outer activity's
     * paints and data.
     */
    private abstract class RectChartDrawer implements ChartDrawer {
        RectF drawingRect;

        protected RectChartDrawer(RectF drawingRect) {
            this.drawingRect = drawingRect;
        }

        protected void drawAxis(Canvas canvas) {
            canvas.drawLine(drawingRect.left, drawingRect.bottom, drawingRect.right,
                            drawingRect.bottom,
                            pAxis);
            canvas.drawLine(drawingRect.left, drawingRect.bottom, drawingRect.left, drawingRect.top, pAxis);
        }

        protected void drawMeasurementText(Canvas canvas) {
            String text = getMeasurementText();
            Rect bounds = new Rect();
            pText.getTextBounds(text, 0, text.length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            // Placed so the text ends 0.2 of its width before the y-axis and sits 1.2 of its
            // height below the x-axis.
            canvas.drawText(text, drawingRect.left - textWidth * 1.2f, drawingRect.bottom + textHeight * 1.2f, pText);
        }

        /**
         * Steps go 1, 2, 5, 10, 20, 50, 100… until fewer than 7 steps fit; for example, max 30
         * goes 1 → 2 → 5, and stops because 30/5=6.
         */
        protected int getGridStepSize(float maxYValue) {
            int it = 0;
            int step = 1;
            while (maxYValue / step >= 7) {
                it ++;
                switch (it % 3) {
                    case 0: step *= 2;
                            break;
                    case 1: step *= 2;
                            break;
                    case 2: step = step * 5 / 2;
                            break;
                }
            }

            return step;
        }

        /**
         * Rounds the axis top up to a whole step and returns pixels per unit; with maxYValue 0
         * nothing is drawn and 1.0 is returned.
         */
        protected float drawGrid(Canvas canvas, float maxYValue, boolean visible) {
            float yScale = 1.0f;
            int step = getGridStepSize(maxYValue);
            if (maxYValue > 0) {
                // For example, max 1234 gets step 200 (1234/200≈6.17), an axis top of
                // ceil(6.17)×200=1400, and gridlines at 200, 400 … 1400.
                float maxYAxis = (float) (Math.ceil(maxYValue / step) * step);
                yScale = drawingRect.height() / maxYAxis;

                if (visible) {
                    for (float i = step; i <= maxYAxis; i += step) {
                        float y = drawingRect.bottom - i * yScale;
                        canvas.drawLine(drawingRect.left, y,
                                        drawingRect.right, y, pAxis);

                        String text = String.valueOf((int) i);
                        Rect bounds = new Rect();
                        pText.getTextBounds(text, 0, text.length(), bounds);
                        float textWidth = bounds.width();
                        float textHeight = bounds.height();
                        // Each label sits to the left of the axis and is vertically centred on its
                        // gridline by shifting it half its text height down.
                        canvas.drawText(text, drawingRect.left - 1.2f * textWidth, y + textHeight / 2, pText);
                    }
                }
            }

            return yScale;
        }
    }

    private class ChartScrollLayoutListener implements OnLayoutChangedListener {
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {

            // drawRect takes the scroll container's left, top and bottom margins, but its right
            // edge is the full chartImage width, so gridlines reach the edge beneath the scrolled
            // area.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chartScroll.getLayoutParams();

            float left_margin = lp.leftMargin;
            float right_margin = 0;
            float top_margin = lp.topMargin;
            float bottom_margin = lp.bottomMargin;

            drawRect = new RectF(
                    left_margin,
                    top_margin,
                    chartImage.getWidth() - right_margin,
                    chartImage.getHeight() - bottom_margin);

            // A new grid drawer is installed on each layout so it holds the current drawRect, and
            // the bar view is resized to match.
            chartImage.setOnDrawListener(new GridChartDrawer(drawRect));
            scrollChartImage.setmWidth(getChartImageWidth());
        }

    }

    private class ChartImageLayoutListener implements OnLayoutChangedListener {
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // The bars use the whole bar view, starting at 0,0, rather than the grid's margins.
            scrollRect = new RectF(0, 0, scrollChartImage.getWidth(), scrollChartImage.getHeight());

            scrollChartImage.setOnDrawListener(new ComplexBarChartDrawer(scrollRect));
        }
    }

    /**
     * Scrolls the chart container by a fixed pixel amount; the left button is given the negated
     * step.
     */
    private class ScrollClickListener implements View.OnClickListener {
        private int step;

        public ScrollClickListener(int step) {
            super();
            this.step = step;
        }

        @Override
        public void onClick(View view) {
            chartScroll.scrollBy(step, 0);
        }
    }
}
