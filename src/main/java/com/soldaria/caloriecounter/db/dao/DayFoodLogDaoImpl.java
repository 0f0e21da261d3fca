/*
 * Fetches DayFoodLog rows through the profile-aware base DAO and fills in their food entries.
 * After a day or range query, each ActiveFood from getActiveFoods() of every returned log is
 * refreshed through the supplied ActiveFoodDao so its fields are loaded; createOrUpdate stamps the
 * current profile before saving.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class DayFoodLogDaoImpl extends ProfileAwareDaoImpl<DayFoodLog, Integer> implements DayFoodLogDao {
    public DayFoodLogDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, DayFoodLog.class, profileProvider);
    }

    @Override
    public DayFoodLog findByDate(final Date date, ActiveFoodDao activeFoodDao) throws SQLException {
        Date[] days = TimeUtils.getDayBounds(date);
        final QueryBuilder<DayFoodLog, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", days[0], days[1]);
        queryBuilder.orderBy("date", true);
        final List<DayFoodLog> dayFoodLogList = query(queryBuilder.prepare());
        DayFoodLog result = null;
        if (dayFoodLogList != null && !dayFoodLogList.isEmpty()) {
            // Only the earliest log of the day is used; later logs on the same day are ignored.
            result = dayFoodLogList.get(0);
            for (ActiveFood activeFood : result.getActiveFoods()) {
                // activeFoodDao is dereferenced without a null check whenever a log is found, so
                // callers must pass one.
                activeFoodDao.refresh(activeFood);
            }
        }
        return result;
    }

    @Override
    public List<DayFoodLog> findByDateRange(final Date from, final Date to, ActiveFoodDao activeFoodDao) throws SQLException {
        Date[] daysFrom = TimeUtils.getDayBounds(from);
        Date[] daysTo = TimeUtils.getDayBounds(to);
        final QueryBuilder<DayFoodLog, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", daysFrom[0], daysTo[1]);
        queryBuilder.orderBy("date", true);

        List<DayFoodLog> dayFoodLogList = query(queryBuilder.prepare());
        if (dayFoodLogList != null && !dayFoodLogList.isEmpty()) {
            for (DayFoodLog result : dayFoodLogList) {
                for (ActiveFood activeFood : result.getActiveFoods()) {
                    activeFoodDao.refresh(activeFood);
                }
            }
        } else {
            // An empty result is turned into null, so callers must check for null rather than
            // emptiness.
            dayFoodLogList = null;
        }
        return dayFoodLogList;
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(final DayFoodLog data) throws SQLException {
        // The caller-set profile is replaced by the current one.
        data.setProfile(getCurrentProfile());
        return super.createOrUpdate(data);
    }
}
