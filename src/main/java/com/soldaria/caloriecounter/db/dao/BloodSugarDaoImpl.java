/*
 * Reads and saves BloodSugar readings through the profile-aware base DAO. Both finders derive
 * bounds with TimeUtils.getDayBounds, filter through withProfile and sort by ascending date;
 * createOrUpdate stamps the current profile before delegating to the base save.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.BloodSugar;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class BloodSugarDaoImpl extends ProfileAwareDaoImpl<BloodSugar, Integer> implements BloodSugarDao {
    public BloodSugarDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, BloodSugar.class, profileProvider);
    }

    @Override public List<BloodSugar> findByDate(final Date date) throws SQLException {
        Date[] days = TimeUtils.getDayBounds(date);
        final QueryBuilder<BloodSugar, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", days[0], days[1]);
        queryBuilder.orderBy("date", true);

        return query(queryBuilder.prepare());
    }

    @Override public List<BloodSugar> findByDateRange(final Date from, final Date to) throws SQLException {
        Date[] daysFrom = TimeUtils.getDayBounds(from);
        Date[] daysTo = TimeUtils.getDayBounds(to);
        final QueryBuilder<BloodSugar, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", daysFrom[0], daysTo[1]);
        queryBuilder.orderBy("date", true);

        return query(queryBuilder.prepare());
    }

    @Override public Dao.CreateOrUpdateStatus createOrUpdate(final BloodSugar data) throws SQLException {
        // The current profile replaces whatever profile the caller set.
        data.setProfile(getCurrentProfile());
        return super.createOrUpdate(data);
    }
}
