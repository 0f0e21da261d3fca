/*
 * Draws blood sugar readings over the selected range as a single line series. Each record becomes
 * a dot at its timestamp. For the imperial profile the value is passed through
 * MeasuresConverter.mgFromMmol; otherwise it is used as stored. getMeasurementText picks the unit
 * label by the same profile test, so the conversion and the label must change together.
 */
package com.soldaria.caloriecounter.ui.summary.diary;

import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartLineHolder;
import com.soldaria.caloriecounter.db.entities.BloodSugar;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.ui.summary.LinearChartActivity;
import com.soldaria.caloriecounter.util.MeasuresConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BloodSugarChartActivity extends LinearChartActivity {

	@Override
	protected void initControls() {
		super.initControls();
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(getString(R.string.title_diary_summary));
	}

	@Override
	protected List<ChartLineHolder> prepareData() {

		List<ChartLineHolder> chartLineHolders = new ArrayList<ChartLineHolder>();
		try {
			List<BloodSugar> sugars = getHelper().getBloodSugarDao().findByDateRange(getFirstDate(), getLastDate());
			ChartLineHolder holder = new ChartLineHolder();
			holder.chartColor = 0xffffcc2f;
			chartLineHolders.add(holder);
			for (BloodSugar bloodSugar : sugars) {
				ChartDot dot = new ChartDot();
				dot.xValue = bloodSugar.date.getTime();
				dot.formattedXValue = (String) DateFormat.format("dd MMM", bloodSugar.date);
				// The profile is read again for every record. This branch must match the one in
				// getMeasurementText so the values and the axis unit agree.
				if (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL) {
					dot.yValue = MeasuresConverter.mgFromMmol(bloodSugar.sugar);
				} else {
					dot.yValue = bloodSugar.sugar;
				}
				holder.dots.add(dot);
			}

		} catch (SQLException e) {
			// On a failed query the returned list is empty, since the holder is added only after
			// the query returns.
			Log.e(TAG, "Can't load data for diagram.", e);
		}

		return chartLineHolders;
	}

	@Override
	protected String getMeasurementText() {
		String s;
		if (getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL) {
			s = "(" + getString(R.string.unit_mg_per_decalitre) + ")";
		} else {
			s = "(" + getString(R.string.unit_mmol_per_litre) + ")";
		}
		return s;
	}

	@Override
	protected int getInfoId() {
		return R.string.blood_sugar_info;
	}

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_blood_sugar);
	}
}
