/*
 * Gives profile-aware data access for diet days and adds no behaviour of its own. Every operation
 * is inherited.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.OwnDietDay;

import java.sql.SQLException;

public class OwnDietDayDaoImpl extends ProfileAwareDaoImpl<OwnDietDay, Integer> implements OwnDietDayDao {

	public OwnDietDayDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, OwnDietDay.class, profileProvider);
	}
}
