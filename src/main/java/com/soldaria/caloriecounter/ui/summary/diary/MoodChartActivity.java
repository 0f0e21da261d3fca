/*
 * Charts mood over the selected range as one line, with mood icons instead of numbers on the y
 * axis. prepareData uses the ordinal of each record's mood type as its y value. getChartDrawer
 * returns the nested MoodChartDrawer, which sets the margins and a minimum step of 1. It also
 * draws an icon for y values that round to 0, 1 or 2.
 */
package com.soldaria.caloriecounter.ui.summary.diary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartLineHolder;
import com.soldaria.caloriecounter.db.entities.Mood;
import com.soldaria.caloriecounter.ui.summary.ChartDrawer;
import com.soldaria.caloriecounter.ui.summary.LinearChartActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MoodChartActivity extends LinearChartActivity {

	@Override
	protected void initControls() {
		super.initControls();
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(getString(R.string.title_diary_summary));
	}

	@Override
	protected ChartDrawer getChartDrawer() {
		return new MoodChartDrawer();
	}

	protected class MoodChartDrawer extends LinearChartDrawer {

		protected MoodChartDrawer() {
			super();
		}

		@Override
		protected void initMargins() {
			// Margins are fractions of the chart view's size. For example, a 500 px wide view gets
			// a 60 px left margin and a 10 px right margin.
			left_margin = chartImage.getWidth() * 0.12f;
			right_margin = chartImage.getWidth() * 0.02f;
			top_margin = chartImage.getHeight() * 0.11f;
			bottom_margin = chartImage.getHeight() * 0.12f;
		}

		@Override
		protected float getMinStepSize() {
			return 1f;
		}

		@Override
		protected boolean skipFirstYLabel() {
			return false;
		}

		/**
		 * Rounds yValue to pick the icon, so 1.4 shows the normal icon and 2.6 shows none; only 0,
		 * 1 and 2 have icons. The bitmap is decoded unscaled and resized to half its pixel size
		 * passed through dip2Px. It is drawn so that it ends 5 dip left of x0 and is centred
		 * vertically on y.
		 */
		@Override
		protected void drawYLabel(Canvas canvas, float y, float yValue) {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			switch (Math.round(yValue)) {
			case 0:
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mood_bad_active, options);
				break;
			case 1:
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mood_normal_active, options);
				break;
			case 2:
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mood_good_active, options);
				break;
			}
			if (bitmap != null) {
				float w = dip2Px(bitmap.getWidth() / 2);
				float h = dip2Px(bitmap.getHeight() / 2);
				float l = dip2Px(5);
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(w), Math.round(h), true);
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(
						x0 - w - l, y - h / 2, x0 - l, y + h / 2), pText);
			}
		}
	}

	@Override
	protected String getMeasurementText() {
		// Empty because the y axis is labelled with icons rather than a unit.
		return "";
	}

	@Override
	protected int getInfoId() {
		return R.string.mood_info;
	}

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_mood_chart);
	}

	@Override
	protected List<ChartLineHolder> prepareData() {

		List<ChartLineHolder> chartLineHolders = new ArrayList<ChartLineHolder>();
		try {
			List<Mood> moods = getHelper().getMoodDao().findByDateRange(getFirstDate(), getLastDate());
			ChartLineHolder holder = new ChartLineHolder();
			holder.chartColor = 0xffff2f2f;
			chartLineHolders.add(holder);
			for (Mood mood : moods) {
				ChartDot dot = new ChartDot();
				dot.xValue = mood.date.getTime();
				dot.formattedXValue = (String) DateFormat.format("dd MMM", mood.date);
				// The y value follows the declaration order of the mood type enum. That order must
				// keep bad, normal and good at 0, 1 and 2, as drawYLabel expects.
				dot.yValue = mood.type.ordinal();
				holder.dots.add(dot);
			}

		} catch (SQLException e) {
			Log.e(TAG, "Can't load data for diagram.", e);
		}
		return chartLineHolders;
	}

}
