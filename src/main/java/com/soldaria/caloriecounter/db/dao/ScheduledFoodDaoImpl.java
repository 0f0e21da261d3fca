/*
 * Lists scheduled foods for a diet day, ordered by their date column, and works out which diet day
 * applies on a date. findForDate joins the current profile's activated diets that started before
 * the day's end with their day rows. It turns the whole days elapsed since the diet start into an
 * index among those rows, then returns that day's foods through findAllByDietDay.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduledFoodDaoImpl extends ProfileAwareDaoImpl<ScheduledFood, Integer>
	implements ScheduledFoodDao
{
	public ScheduledFoodDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider)
		throws SQLException
	{
		super(connectionSource, ScheduledFood.class, profileProvider);
	}

	@Override
	public List<ScheduledFood> findAllByDietDay(Integer ownDietDayId) throws SQLException
	{
		QueryBuilder<ScheduledFood, Integer> queryBuilder = queryBuilder();

		Where<ScheduledFood, Integer> where = queryBuilder.where();
		where.eq("ownDietDay_id", ownDietDayId);

		queryBuilder.orderByRaw("date ASC");

		return query(queryBuilder.prepare());
	}

	@Override
	public List<ScheduledFood> findForDate(Date date) throws SQLException
	{
		int day = -1;
		List<ScheduledFood> result = new ArrayList<ScheduledFood>();

		Date[] dayBounds = TimeUtils.getDayBounds(date);

		// Each row is one diet day: column 0 is the day id, column 1 is the diet start in epoch
		// milliseconds and column 2 is the periodic flag, which is read as "1" for true.
		GenericRawResults<String[]> results = queryRaw("SELECT day.id, diet.startDate, diet.periodic " +
				"FROM owndietday day " +
				"INNER JOIN owndiet diet ON diet.id=day.ownDiet_id " +
				"WHERE diet.profile_id=? " +
				"AND diet.activated=1 "+
				"AND diet.startDate < ?",
                Integer.toString(getCurrentProfile().id),
				Long.toString(dayBounds[1].getTime()));

		List<String[]> rows = results.getResults();
		if (rows != null && !rows.isEmpty())
		{
			boolean isPeriodic = rows.get(0)[2].equals("1");
			long dietStartDate = Long.parseLong(rows.get(0)[1]);

			// whole days from the diet start to the end of the given day
			int elapsedDays = (int) ((dayBounds[1].getTime() - dietStartDate) / (24 * 60 * 60 * 1000));
			int dietDays = rows.size();

			// Example: 9 elapsed days in a periodic 4-day diet select row 1. A non-periodic 4-day
			// diet selects nothing from day 4 onward and returns the empty list.
			if (isPeriodic)
				day = elapsedDays % dietDays;
			else if (elapsedDays < dietDays)
				day = elapsedDays;

			if (day >= 0)
			{
				int ownDietDayId = Integer.parseInt(rows.get(day)[0]);
				result = findAllByDietDay(ownDietDayId);
			}
		}

		return result;
	}
}
