/*
 * Reads and saves BloodPressure readings through the profile-aware base DAO. Both finders turn
 * dates into bounds with TimeUtils.getDayBounds, filter through withProfile and return readings in
 * ascending date order; createOrUpdate stamps the current profile before delegating.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class BloodPressureDaoImpl extends ProfileAwareDaoImpl<BloodPressure, Integer> implements BloodPressureDao {
    public BloodPressureDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, BloodPressure.class, profileProvider);
    }

    @Override public List<BloodPressure> findByDate(final Date date) throws SQLException {
        Date[] days = TimeUtils.getDayBounds(date);
        final QueryBuilder<BloodPressure, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", days[0], days[1]);
        queryBuilder.orderBy("date", true);

        return query(queryBuilder.prepare());
    }

    @Override public List<BloodPressure> findByDateRange(final Date from, final Date to) throws SQLException {
        Date[] daysFrom = TimeUtils.getDayBounds(from);
        Date[] daysTo = TimeUtils.getDayBounds(to);
        final QueryBuilder<BloodPressure, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", daysFrom[0], daysTo[1]);
        queryBuilder.orderBy("date", true);

        return query(queryBuilder.prepare());
    }

    @Override public Dao.CreateOrUpdateStatus createOrUpdate(final BloodPressure data) throws SQLException {
        // Overwrites any caller-set profile with the current one before the save.
        data.setProfile(getCurrentProfile());
        return super.createOrUpdate(data);
    }
}
