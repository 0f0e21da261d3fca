/*
 * Builds a per-activity bar chart of calories over the selected date range, setting planned use
 * against logged use. prepareData walks the range one day at a time, from getFirstDate through
 * getLastDate inclusive. Each day it loads the scheduled activities and the activity logs and
 * folds both into one ComplexBarChartDot per activity id, so each dot holds the range totals for
 * one activity. The other overrides only supply the title, unit, info text and share caption.
 */
package com.soldaria.caloriecounter.ui.summary.activities;

import android.util.Log;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.summary.ComplexBarChartDot;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.dao.ActivityLogDao;
import com.soldaria.caloriecounter.db.dao.ScheduledActivityDao;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.ui.summary.ComplexBarChartActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BurnedCaloriesChartActivity extends ComplexBarChartActivity {

	@Override
	protected void initControls() {
		super.initControls();
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(getString(R.string.title_activities_summary));
	}

	@Override
	protected List<ComplexBarChartDot> prepareData() {
		List<ComplexBarChartDot> result = new ArrayList<ComplexBarChartDot>();
		// Keyed by activity id, so the same activity on different days, or in both the schedule
		// and the log, sums into one dot. The dot's label comes from whichever entry creates it
		// first.
		Map<Integer, ComplexBarChartDot> activitiesMap = new HashMap<Integer, ComplexBarChartDot>();

		try {
			Calendar calendar = Calendar.getInstance();
			List<ScheduledActivity> scheduledActivityList;
			List<ActivityLog> activityLogList;
			ActivityDao activityDao = getHelper().getActivityDao();
			ActivityLogDao activityLogDao = getHelper().getActivityLogDao();
			ScheduledActivityDao scheduledActivityDao = getHelper().getScheduledActivityDao();
			Date date = getFirstDate();
			// The loop is inclusive, so a one-day range runs once. If the first date is after the
			// last, nothing is loaded and the returned list is empty.
			while (date.compareTo(getLastDate()) <= 0) {
				scheduledActivityList = scheduledActivityDao.findForDay(date, activityDao);
				activityLogList = activityLogDao.findByDate(date, activityDao);

				for (ScheduledActivity scheduledActivity : scheduledActivityList) {
					ComplexBarChartDot dot = activitiesMap.get(scheduledActivity.activity.getId());
					if (dot == null) {
						dot = new ComplexBarChartDot();
						dot.formattedTextValue = scheduledActivity.activity.getName();
						activitiesMap.put(scheduledActivity.activity.getId(), dot);
					}
					// Duration is scaled against an hourly rate: 30 minutes at 400 kcal per hour
					// adds 30 * 400 / 60 = 200 to the planned value.
					dot.scheduledValue += scheduledActivity.duration * scheduledActivity.activity.caloriesPerHour
							/ 60.0f;
				}
				for (ActivityLog activityLog : activityLogList) {
					ComplexBarChartDot dot = activitiesMap.get(activityLog.activity.getId());
					if (dot == null) {
						dot = new ComplexBarChartDot();
						dot.formattedTextValue = activityLog.activity.getName();
						activitiesMap.put(activityLog.activity.getId(), dot);
					}
					dot.activeValue += activityLog.duration * activityLog.activity.caloriesPerHour / 60.0f;
				}
				// Calendar.add rolls over month and year ends, so stepping from 31 December lands
				// on 1 January.
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				date = calendar.getTime();
			}

			// HashMap values come in no fixed order, so the bar order follows neither activity nor
			// date. They are copied only after the loop ends, so a SQLException on any day leaves
			// the result empty rather than partial.
			result.addAll(activitiesMap.values());

		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	@Override
	protected String getMeasurementText() {
		return getString(R.string.unit_kilocalorie);
	}

	@Override
	protected int getInfoId() {
		return R.string.burned_calories_info;
	}

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_burned_calories);
	}
}
