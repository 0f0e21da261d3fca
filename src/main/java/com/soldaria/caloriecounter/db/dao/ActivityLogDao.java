/*
 * Contract for per-day ActivityLog access; both methods take an optional ActivityDao used to load
 * each log's linked Activity.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.ActivityLog;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface ActivityLogDao extends Dao<ActivityLog, Integer> {
    List<ActivityLog> findByDate(Date date, ActivityDao activityDao) throws SQLException;

    float getCaloriesByDate(Date date, ActivityDao activityDao) throws SQLException;
}
