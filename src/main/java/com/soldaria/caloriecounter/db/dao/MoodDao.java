/*
 * Data access for mood entries, looked up by day or by a range of days, with a create-or-update
 * save.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.Mood;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface MoodDao extends Dao<Mood, Integer> {

	Mood findByDate(Date date) throws SQLException;

	List<Mood> findByDateRange(final Date from, final Date to) throws SQLException;

	Dao.CreateOrUpdateStatus createOrUpdate(final Mood data) throws SQLException;
}
