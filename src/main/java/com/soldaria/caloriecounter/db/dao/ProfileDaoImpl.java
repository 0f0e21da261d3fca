/*
 * Changes a profile's password by loading the row by id, setting the field and writing the whole
 * entity back with update.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.entities.Profile;

import java.sql.SQLException;

public class ProfileDaoImpl extends BaseDaoImpl<Profile, Integer>
	implements ProfileDao
{
	public ProfileDaoImpl(ConnectionSource connectionSource)
		throws SQLException
	{
		super(connectionSource, Profile.class);
	}

	@Override
	public void changePassword(int profileId, String newPassword)
		throws SQLException
	{
		// queryForId returns null for an unknown id, and the assignment below then throws
		// NullPointerException.
		Profile profile = queryForId(profileId);
		profile.password = newPassword;

		update(profile);
	}
}
