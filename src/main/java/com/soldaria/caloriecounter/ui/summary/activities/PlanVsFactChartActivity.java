/*
 * Produces a two-bar chart comparing total planned calories with total logged calories over the
 * selected date range. prepareData steps day by day from getFirstDate through getLastDate
 * inclusive. For each scheduled activity it adds duration times caloriesPerHour over 60 to the
 * plan total, and it does the same for each activity log into the fact total. It then wraps the
 * two sums as ChartDots labelled plan and fact.
 */
package com.soldaria.caloriecounter.ui.summary.activities;

import android.util.Log;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.ui.summary.BarChartActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanVsFactChartActivity extends BarChartActivity {

	@Override
	protected void initControls() {
		super.initControls();
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(getString(R.string.title_activities_summary));
	}

	@Override
	protected String getMeasurementText() {
		return getString(R.string.unit_kilocalorie);
	}

	@Override
	protected int getInfoId() {
		return R.string.plan_vs_fact_info;
	}

	@Override
	protected List<ChartDot> prepareData() {
		List<ChartDot> result = new ArrayList<ChartDot>();

		Calendar calendar;
		Date date;
		List<ScheduledActivity> scheduledActivities;
		List<ActivityLog> activityLogs;
		// Running totals across every day of the range. Both start at zero, so an empty range
		// still yields two bars of height 0.
		float planCalories = 0;
		float factCalories = 0;
		try {
			calendar = Calendar.getInstance();
			date = getFirstDate();
			while (date.compareTo(getLastDate()) <= 0) {
				scheduledActivities = getHelper().getScheduledActivityDao().findForDay(date,
						getHelper().getActivityDao());
				for (ScheduledActivity scheduledActivity : scheduledActivities) {
					// For example, 45 minutes at 600 kcal per hour adds 45 * 600 / 60 = 450.
					planCalories += scheduledActivity.duration * scheduledActivity.activity.caloriesPerHour / 60.0f;
				}

				activityLogs = getHelper().getActivityLogDao().findByDate(date, getHelper().getActivityDao());
				for (ActivityLog activityLog : activityLogs) {
					factCalories += activityLog.duration * activityLog.activity.caloriesPerHour / 60.0f;
				}
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				date = calendar.getTime();
			}

		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// Built outside the try, so both dots are returned even when loading fails. After a
		// failure they hold whatever was summed before it.
		ChartDot planDot = new ChartDot();
		planDot.yValue = planCalories;
		planDot.formattedXValue = getString(R.string.plan);
		result.add(planDot);

		ChartDot factDot = new ChartDot();
		factDot.yValue = factCalories;
		factDot.formattedXValue = getString(R.string.fact);
		result.add(factDot);

		return result;
	}

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_plan_vs_fact);
	}
}
