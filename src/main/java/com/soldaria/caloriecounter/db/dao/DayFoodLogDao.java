/*
 * Contract for DayFoodLog lookups by day or day range; each takes an ActiveFoodDao used to load
 * the food entries attached to returned logs.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface DayFoodLogDao extends Dao<DayFoodLog, Integer> {
    DayFoodLog findByDate(Date date, ActiveFoodDao activeFoodDao) throws SQLException;

    List<DayFoodLog> findByDateRange(Date from, Date to, ActiveFoodDao activeFoodDao) throws SQLException;
}
