/*
 * Declares the Profile data access object, keyed by Integer, with one operation that replaces a
 * stored profile's password.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.Profile;

import java.sql.SQLException;

public interface ProfileDao extends Dao<Profile, Integer>
{
	void changePassword(int profileId, String newPassword) throws SQLException;
}
