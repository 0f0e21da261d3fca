/*
 * Compares planned water with logged water over the chart's date range as two bars, planned first
 * and drunk second. The plan's daily water target is added once per day, and logged water is
 * summed for days that have a food log. Both totals go through MeasuresConverter.mlFromL and, when
 * the current profile uses the imperial system, through ounceFromMl.
 */
package com.soldaria.caloriecounter.ui.summary.food;

import android.util.Log;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.ui.summary.BarChartActivity;
import com.soldaria.caloriecounter.util.MeasuresConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WaterIntakeChartActivity extends BarChartActivity {

	/**
	 * Set from the current profile in prepareData and read by getMeasurementText, so the unit
	 * label matches the bars only after prepareData has run.
	 */
	private boolean imperialSystem = false;
	
    @Override
    protected int getInfoId() {
        return R.string.water_intake_info;
    }

    @Override
    protected String getMeasurementText() {
        return imperialSystem ? getString(R.string.unit_ounce) : getString(R.string.unit_milliliter);
    }

    @Override
    protected List<ChartDot> prepareData() {
        List<ChartDot> result = new ArrayList<ChartDot>();
        float drank = 0;
        float planed = 0;
        try {
            imperialSystem = getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL;
            Calendar calendar = Calendar.getInstance();
            Date tdt = getFirstDate();
            while (tdt.compareTo(getLastDate()) <= 0) {
                DayFoodLog log = getHelper().getDayFoodLogDao().findByDate(tdt, 
                                                                             getHelper().getActiveFoodDao());
                if (log != null) {
                    drank += log.water;
                }
                // The plan's target is read again for every day, so each day in the range adds the
                // plan's target even when nothing was logged.
                planed += getHelper().getPlanDao().getPlan().water;
                calendar.setTime(tdt);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                tdt = calendar.getTime();
            }
        } catch (SQLException e) {
            // On a database error the totals summed so far are still turned into bars.
            Log.e(TAG, e.getMessage(), e);
        }
        ChartDot planedDot = new ChartDot();
        // Both totals take the same conversion path, so the planned and drunk bars stay comparable
        // in either unit.
        float planedWater = MeasuresConverter.mlFromL(planed);
        if (imperialSystem) {
        	planedWater = MeasuresConverter.ounceFromMl(planedWater);
        }
        planedDot.yValue = planedWater;
        planedDot.formattedXValue = getString(R.string.planned_water);
        result.add(planedDot);
        ChartDot drankDot = new ChartDot();
        float drankWater = MeasuresConverter.mlFromL(drank);
        if (imperialSystem) {
        	drankWater = MeasuresConverter.ounceFromMl(drankWater);
        }
        drankDot.yValue = drankWater;
        drankDot.formattedXValue = getString(R.string.drunk_water);
        result.add(drankDot);
        return result;
    }

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_water_intake);
	}
}
