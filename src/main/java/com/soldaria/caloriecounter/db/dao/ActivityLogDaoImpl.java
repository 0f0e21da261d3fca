/*
 * Answers per-day ActivityLog queries. Both methods turn a date into bounds with
 * TimeUtils.getDayBounds, query logs whose date lies between them through withProfile, and, when
 * an ActivityDao is given, refresh each log's linked Activity so its fields are loaded.
 * getCaloriesByDate sums the burn from those refreshed activities.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ActivityLogDaoImpl extends ProfileAwareDaoImpl<ActivityLog, Integer> implements ActivityLogDao {
    public ActivityLogDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, ActivityLog.class, profileProvider);
    }

    @Override
    public List<ActivityLog> findByDate(final Date date, ActivityDao activityDao) throws SQLException {
        Date[] days = TimeUtils.getDayBounds(date);
        final QueryBuilder<ActivityLog, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", days[0], days[1]);
        queryBuilder.orderBy("date", true);
        final List<ActivityLog> result = query(queryBuilder.prepare());
        // activityDao is optional; with null the logs come back with their activity fields
        // unrefreshed.
        if (activityDao != null) {
            for (final ActivityLog activityLog : result) {
                activityDao.refresh(activityLog.activity);
            }
        }
        return result;
    }

    @Override
    public float getCaloriesByDate(Date date, ActivityDao activityDao) throws SQLException {
        float caloriesSpent = 0.0f;
        Date[] days = TimeUtils.getDayBounds(date);
        final QueryBuilder<ActivityLog, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", days[0], days[1]);

        final List<ActivityLog> result = query(queryBuilder.prepare());
        // Calories are summed only inside this branch, so a null activityDao yields 0.
        if (activityDao != null) {
            for (final ActivityLog activityLog : result) {
                activityDao.refresh(activityLog.activity);
                // Duration times calories per hour over 60: duration 30 with caloriesPerHour 300
                // adds 30*300/60 = 150.
                caloriesSpent += activityLog.duration * activityLog.activity.caloriesPerHour / 60.0f;
            }
        }
        return caloriesSpent;
    }
}
