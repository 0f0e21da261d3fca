/*
 * Stores mood entries for the current profile. Both lookups widen their dates to whole-day bounds
 * with TimeUtils.getDayBounds and sort by date ascending. createOrUpdate stamps the current
 * profile on an entry before it is saved.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.Mood;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class MoodDaoImpl extends ProfileAwareDaoImpl<Mood, Integer> implements MoodDao {

	public MoodDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, Mood.class, profileProvider);
	}

	@Override
	public Mood findByDate(Date date) throws SQLException {
		// Takes element 0 as the lower bound and element 1 as the upper bound of the day that
		// contains the given date.
		final Date[] range = TimeUtils.getDayBounds(date);

		final QueryBuilder<Mood, Integer> builder = queryBuilder();

		withProfile(builder.where()).and().between("date", range[0], range[1]);
		builder.orderBy("date", true);

		final List<Mood> logs = query(builder.prepare());
		// If the day holds several entries, the earliest by date is returned; null means there is
		// no entry for that day.
		return logs != null && !logs.isEmpty() ? logs.get(0) : null;

	}

	@Override
	public List<Mood> findByDateRange(Date from, Date to) throws SQLException {
		// The range runs from the lower bound of the day containing from to the upper bound of the
		// day containing to, so both end days are fully included.
		final Date[] fromDate = TimeUtils.getDayBounds(from);
		final Date[] toDate = TimeUtils.getDayBounds(to);

		final QueryBuilder<Mood, Integer> builder = queryBuilder();

		withProfile(builder.where()).and().between("date", fromDate[0], toDate[1]);
		builder.orderBy("date", true);

		return query(builder.prepare());

	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(Mood data) throws SQLException {
		// Overwrites any profile already set on the entry with the current one before delegating
		// the save.
		data.setProfile(getCurrentProfile());
		return super.createOrUpdate(data);
	}
}
