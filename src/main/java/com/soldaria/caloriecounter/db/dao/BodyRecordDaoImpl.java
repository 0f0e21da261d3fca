/*
 * Queries BodyRecord measurements through the profile-aware base DAO and stamps the current
 * profile on save. Day lookups use bounds from TimeUtils.getDayBounds, while the before-date
 * methods compare the raw timestamp with le and sort newest first, so getLastBodyRecordsBeforeDate
 * returns the whole list and findLastBeforeDate only its head.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class BodyRecordDaoImpl extends ProfileAwareDaoImpl<BodyRecord, Integer> implements BodyRecordDao {
    public BodyRecordDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, BodyRecord.class, profileProvider);
    }

    @Override public List<BodyRecord> getLastBodyRecordsBeforeDate(final Date date) throws SQLException {
        final QueryBuilder<BodyRecord, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().le("date", date);
        queryBuilder.orderBy("date", false);

        return query(queryBuilder.prepare());
    }

    @Override
    public BodyRecord findByDate(final Date date) throws SQLException {
        Date[] days = TimeUtils.getDayBounds(date);
        final QueryBuilder<BodyRecord, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", days[0], days[1]);
        queryBuilder.orderBy("date", true);
        final List<BodyRecord> result = query(queryBuilder.prepare());
        // The query allows several records on one day; the earliest is returned, or null when the
        // day has none.
        return result == null || result.isEmpty() ? null : result.get(0);
    }

    @Override
    public BodyRecord findLastBeforeDate(Date date) throws SQLException {
        final QueryBuilder<BodyRecord, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().le("date", date);
        queryBuilder.orderBy("date", false);
        // queryForFirst gives the newest record at or before date, or null if there is none.
        return queryForFirst(queryBuilder.prepare());
    }

    @Override public List<BodyRecord> findByDateRange(final Date from, final Date to) throws SQLException {
        Date[] daysFrom = TimeUtils.getDayBounds(from);
        Date[] daysTo = TimeUtils.getDayBounds(to);
        final QueryBuilder<BodyRecord, Integer> queryBuilder = queryBuilder();
        withProfile(queryBuilder.where())
                .and().between("date", daysFrom[0], daysTo[1]);
        queryBuilder.orderBy("date", true);

        return query(queryBuilder.prepare());
    }

    @Override public Dao.CreateOrUpdateStatus createOrUpdate(final BodyRecord data) throws SQLException {
        // The current profile replaces whatever the caller set before the save.
        data.setProfile(getCurrentProfile());
        return super.createOrUpdate(data);
    }
}
