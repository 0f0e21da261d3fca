/*
 * Draws blood pressure over the selected date range as two line series. prepareData loads every
 * record in the range with one query. Each record becomes a pair of ChartDots that share the
 * record's timestamp as x, one carrying the low reading and one the high.
 */
package com.soldaria.caloriecounter.ui.summary.diary;

import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartLineHolder;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.ui.summary.LinearChartActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BloodPressureChartActivity extends LinearChartActivity {

	@Override
	protected void initControls() {
		super.initControls();
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(getString(R.string.title_diary_summary));
	}

	@Override
	protected List<ChartLineHolder> prepareData() {
		List<ChartLineHolder> lineHolders = new ArrayList<ChartLineHolder>();
		try {
			List<BloodPressure> pressures = getHelper().getBloodPressureDao().findByDateRange(getFirstDate(),
					getLastDate());
			ChartLineHolder lowpressure = new ChartLineHolder();
			ChartLineHolder highpressure = new ChartLineHolder();
			lowpressure.chartColor = 0xffff2f2f;
			highpressure.chartColor = 0xff4aa4ec;
			// The low line is added first and the high line second. Both are added even when there
			// are no records, so the chart then gets two empty series.
			lineHolders.add(lowpressure);
			lineHolders.add(highpressure);
			for (BloodPressure pressure : pressures) {
				ChartDot lowdot = new ChartDot();
				ChartDot highdot = new ChartDot();
				lowdot.xValue = pressure.date.getTime();
				highdot.xValue = pressure.date.getTime();
				// The x label is the day and abbreviated month, while xValue keeps the full
				// millisecond timestamp. Two records on the same day therefore share a label but
				// get different x positions when their times differ.
				lowdot.formattedXValue = (String) DateFormat.format("dd MMM", pressure.date);
				highdot.formattedXValue = (String) DateFormat.format("dd MMM", pressure.date);
				highdot.yValue = pressure.high;
				lowdot.yValue = pressure.low;
				lowpressure.dots.add(lowdot);
				highpressure.dots.add(highdot);
			}

		} catch (SQLException e) {
			// If the query fails, the returned list is empty, because the holders are added only
			// after the query succeeds.
			Log.e(TAG, "Can't load data for diagram.", e);
		}

		return lineHolders;
	}

	@Override
	protected String getMeasurementText() {
		return "(" + getString(R.string.unit_mm_of_mercury) + ")";
	}

	@Override
	protected int getInfoId() {
		return R.string.blood_pressure_info;
	}

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_blood_pressure);
	}
}
