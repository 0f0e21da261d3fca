/*
 * Declares lookups of scheduled activities by plan-day id or by calendar date; the date lookup
 * uses an ActivityDao to load each linked activity.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface ScheduledActivityDao extends Dao<ScheduledActivity, Integer>
{
	public List<ScheduledActivity> findAllByDay(Integer activityPlanDayId) throws SQLException;

	public List<ScheduledActivity> findForDay(Date date, ActivityDao activityDao) throws SQLException;
}
