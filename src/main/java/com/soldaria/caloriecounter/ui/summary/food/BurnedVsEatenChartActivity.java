/*
 * Sums the calories eaten, from the day food logs, and the calories burned, from logged
 * activities, over each day from the first to the last chart date. It hands the bar chart base
 * class two bars: burned first, eaten second.
 */
package com.soldaria.caloriecounter.ui.summary.food;

import android.util.Log;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.ui.summary.BarChartActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BurnedVsEatenChartActivity extends BarChartActivity {

    @Override
    protected int getInfoId() {
        return R.string.burned_vs_eaten_info;
    }

    @Override
    protected String getMeasurementText() {
        return getString(R.string.unit_kilocalorie);
    }

    @Override
    protected List<ChartDot> prepareData() {
        List<ChartDot> result = new ArrayList<ChartDot>();
        float eaten = 0;
        float burned = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            Date tdt = getFirstDate();
            // The comparison is inclusive, so the last date is counted too. If the first date is
            // after the last, the loop is skipped and both bars are zero.
            while (tdt.compareTo(getLastDate()) <= 0) {
                DayFoodLog log = getHelper().getDayFoodLogDao().findByDate(tdt, 
                                                                             getHelper().getActiveFoodDao());
                // A day without a food log adds nothing to the eaten total.
                if (log != null) {
                    eaten += log.calories;
                }
                List<ActivityLog> activities = getHelper().getActivityLogDao().findByDate(tdt, getHelper().getActivityDao());
                for (ActivityLog activity : activities) {
                	// Duration is treated as minutes against an hourly rate. For example, 30
                	// minutes at 600 kcal per hour adds 30 * 600 / 60 = 300 kcal.
                	burned += (activity.duration * activity.activity.caloriesPerHour / 60.0f);
                }
                // Calendar.add rolls over month and year ends, so stepping one day at a time also
                // works across those boundaries.
                calendar.setTime(tdt);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                tdt = calendar.getTime();
            }
        } catch (SQLException e) {
            // On a database error the totals gathered up to that day are still turned into bars.
            Log.e(TAG, e.getMessage(), e);
        }
        ChartDot burnedDot = new ChartDot();
        burnedDot.yValue = burned;
        burnedDot.formattedXValue = getString(R.string.burned);
        result.add(burnedDot);
        ChartDot eatenDot = new ChartDot();
        eatenDot.yValue = eaten;
        eatenDot.formattedXValue = getString(R.string.eaten);
        result.add(eatenDot);
        return result;
    }

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_burned_vs_eaten);
	}
}
