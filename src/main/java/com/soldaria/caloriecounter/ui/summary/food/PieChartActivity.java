/*
 * Draws a pie of the carbohydrate, fat and protein totals logged between the first and last chart
 * dates, with each sector sized by its share of the combined total. The drawer queries the food
 * logs on every onDraw call and places the pie inside the chart image below a reserved top strip.
 * It then paints a blurred shadow, a grey base circle and the three sectors, in that order, so
 * later shapes cover earlier ones.
 */
package com.soldaria.caloriecounter.ui.summary.food;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.ui.summary.ChartActivity;
import com.soldaria.caloriecounter.ui.summary.ChartDrawer;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class PieChartActivity extends ChartActivity {

    /**
     * Declared as an inner class so it can read the activity's dates, database helper and
     * chartImage directly.
     */
    private class PieChartDrawer implements ChartDrawer {

        @Override
        public void onDraw(Canvas canvas) {
            float carbohydrate = 0;
            float fat = 0;
            float protein = 0;
            try {
                Calendar calendar = Calendar.getInstance();
                Date tdt = getFirstDate();
                // Inclusive of the last date, stepping a day at a time; days without a food log
                // add nothing.
                while (tdt.compareTo(getLastDate()) <= 0) {
                    DayFoodLog log = getHelper().getDayFoodLogDao().findByDate(tdt, 
                                                                                 getHelper().getActiveFoodDao());
                    if (log != null) {
                        carbohydrate += log.carbohydrate;
                        fat += log.fat;
                        protein += log.protein;
                    }
                    calendar.setTime(tdt);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    tdt = calendar.getTime();
                }
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // Example: 100 g carbohydrate, 50 g fat and 50 g protein give a total of 200,
            // fractions of 0.5, 0.25 and 0.25, and angles of 180, 90 and 90 degrees.
            final float totalValue = carbohydrate + fat + protein;
            final float carbohydratesPercent = carbohydrate / totalValue;
            final float fatPercent = fat / totalValue;
            final float proteinPercent = protein / totalValue;
            final float carbohydratesAngle = 360 * carbohydratesPercent;
            final float fatAngle = 360 * fatPercent;
            final float proteinAngle = 360 * proteinPercent;

            // The top 13 percent of the image height is kept free and the canvas is later shifted
            // down by it. The pie diameter is 85 percent of the remaining height, centred in that
            // height and in the width. ySize / 2 and xSize / 2 are integer divisions.
            final int topOffset = Math.round(0.13f * chartImage.getHeight());
            final int xSize = chartImage.getWidth();
            final int ySize = chartImage.getHeight() - topOffset;
            final float pieDiameter = ySize * 0.85f;
            final RectF oval = new RectF();
            oval.top = ySize / 2 - pieDiameter / 2;
            oval.left = xSize / 2 - pieDiameter / 2;
            oval.bottom = oval.top + pieDiameter;
            oval.right = oval.left + pieDiameter;
            final RectF shadow = new RectF();
            // The shadow is a flat ellipse 60 percent as wide and 10 percent as tall as the pie.
            // It is centred under the pie and starts 5 percent above the pie's bottom, so the pie
            // hides its upper half.
            shadow.top = oval.bottom - 0.05f * oval.height();
            shadow.left = oval.centerX() - 0.3f * oval.width();
            shadow.bottom = shadow.top + 0.1f * oval.height();
            shadow.right = shadow.left + 0.6f * oval.width();

            canvas.translate(0f, (float) topOffset);
            final Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(Color.GRAY);
            shadowPaint.setAlpha(200);
            shadowPaint.setFilterBitmap(true);
            shadowPaint.setMaskFilter(new BlurMaskFilter(6 * 2f, BlurMaskFilter.Blur.NORMAL));
            canvas.drawOval(shadow, shadowPaint);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFFD1D1D1);
            canvas.drawCircle(oval.centerX(), oval.centerY(), pieDiameter / 2, paint);
            paint.setColor(0xFFB61B1A);
            // Sectors are drawn one after another from angle 0: fat, then protein, then
            // carbohydrates. Each sector starts where the previous ones end, so together they fill
            // the whole circle.
            canvas.drawArc(oval, 0, fatAngle, true, paint);

            paint.setColor(0xFF00A8CF);
            canvas.drawArc(oval, fatAngle, proteinAngle, true, paint);

            paint.setColor(0xFF87C900);
            canvas.drawArc(oval, fatAngle + proteinAngle, carbohydratesAngle, true, paint);
        }
    }

    @Override
    protected void initControls() {
        super.initControls();
        findViewById(R.id.legendView).setVisibility(View.VISIBLE);
        // Runs only after the legend view has been made visible.
        onToggle(null);
    }

    @Override
    protected ChartDrawer getChartDrawer() {
        // A new drawer on every call; it keeps no fields and reads all its data when it draws.
        return new PieChartDrawer();
    }

    @Override
    protected int getInfoId() {
        return R.string.nutrient_balance_info;
    }

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_nutrient_balance);
	}
}
