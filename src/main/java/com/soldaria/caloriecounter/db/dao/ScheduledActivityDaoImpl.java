/*
 * Lists scheduled activities for a plan day, sorted by hour and then minute, and works out which
 * plan day applies on a date. findForDay uses a raw join to collect the day rows of the current
 * profile's activated plans that start before the day's end. It counts the whole days elapsed
 * since the plan start and maps that count onto one of those rows. It then loads that day's
 * activities through findAllByDay and refreshes each linked activity through the given
 * ActivityDao.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduledActivityDaoImpl extends ProfileAwareDaoImpl<ScheduledActivity, Integer>
	implements ScheduledActivityDao
{
	public ScheduledActivityDaoImpl(ConnectionSource connectionSource,
									ProfileProvider profileProvider)
		throws SQLException
	{
		super(connectionSource, ScheduledActivity.class, profileProvider);
	}

	@Override
	public List<ScheduledActivity> findAllByDay(Integer activityPlanDayId) throws SQLException
	{
		QueryBuilder<ScheduledActivity, Integer> queryBuilder = queryBuilder();

		Where<ScheduledActivity, Integer> where = queryBuilder.where();
		where.eq("activityPlanDay_id", activityPlanDayId);

		queryBuilder.orderByRaw("timeHour ASC, timeMinute ASC");

		return query(queryBuilder.prepare());
	}

	@Override
	public List<ScheduledActivity> findForDay(Date date, ActivityDao activityDao)
		throws SQLException
	{
		int day = -1;
		List<ScheduledActivity> activities = new ArrayList<ScheduledActivity>();

		Date[] dayBounds = TimeUtils.getDayBounds(date);

		// Each result row is one plan day: column 0 is the day id, column 1 is the plan start in
		// epoch milliseconds and column 2 is the periodic flag. The arguments are passed as
		// strings because queryRaw binds String values to the placeholders.
		GenericRawResults<String[]> results = queryRaw("SELECT day.id, plan.startDate, plan.periodic " +
				"FROM activityplanday day " +
				"INNER JOIN activityplan plan ON plan.id=day.activityPlan_id " +
				"WHERE plan.profile_id=? " +
				"AND plan.activated=1 " +
				"AND plan.startDate < ?",
                Integer.toString(getCurrentProfile().id),
				Long.toString(dayBounds[1].getTime()));

		List<String[]> rows = results.getResults();
		if (rows != null && !rows.isEmpty())
		{
			// The start date and the periodic flag are read from the first row only and applied to
			// every row.
			boolean isPeriodic = rows.get(0)[2].equals("1");
			long planStartDate = Long.parseLong(rows.get(0)[1]);

			// whole days from the plan start to the end of the given day
			int elapsedDays = (int) ((dayBounds[1].getTime() - planStartDate) / (24 * 60 * 60 * 1000));
			int planDays = rows.size();

			// Example: 10 elapsed days in a periodic 7-day plan pick row 3, because 10 % 7 = 3. A
			// non-periodic plan leaves day at -1 once its days run out, so an empty list is
			// returned.
			if (isPeriodic)
				day = elapsedDays % planDays;
			else if (elapsedDays < planDays)
				day = elapsedDays;

			if (day >= 0)
			{
				int activityPlanDayId = Integer.parseInt(rows.get(day)[0]);
				activities = findAllByDay(activityPlanDayId);
			}

			// Runs only on the list that was found, so an empty result does no refresh calls.
			for (ScheduledActivity activity : activities)
				activityDao.refresh(activity.activity);
		}

		return activities;
	}
}
