/*
 * Declares lookups of scheduled foods by diet-day id or by calendar date.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface ScheduledFoodDao extends Dao<ScheduledFood, Integer>
{
	public List<ScheduledFood> findAllByDietDay(Integer ownDietDayId) throws SQLException;

	public List<ScheduledFood> findForDate(Date date) throws SQLException;
}
