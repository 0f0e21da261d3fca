/*
 * Base DAO that delegates profile lookups to an injected ProfileProvider. It offers two helpers
 * that add profile_id conditions to a query's Where clause. Subclasses call withProfile to get
 * rows owned by the current profile, or withProfileOrEmpty to also get rows that have no owner.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.Profile;

import java.sql.SQLException;

public class ProfileAwareDaoImpl<T, TID> extends BaseDaoImpl<T, TID>
	implements ProfileAwareDao<T, TID>
{
	private final ProfileProvider profileProvider;

	public ProfileAwareDaoImpl(ConnectionSource connectionSource, Class<T> dataClass,
							   ProfileProvider profileProvider)
		throws SQLException
	{
		super(connectionSource, dataClass);

		this.profileProvider = profileProvider;
	}

	@Override
	public Profile getCurrentProfile() {
		return profileProvider.getCurrentProfile();
	}

	@Override
	public Profile getCurrentProfileCopy() {
		return profileProvider.getCurrentProfileCopy();
	}

	/**
	 * Matches rows whose profile_id is null or 0, plus the current profile's id when one is set;
	 * with no current profile, only unowned rows match.
	 */
	protected Where<T, TID> withProfileOrEmpty(Where<T, TID> where)
		throws SQLException
	{
		Profile profile = profileProvider.getCurrentProfile();

		if (profile != null)
		{
			return where.or(where.isNull("profile_id"),
 							where.eq("profile_id", profile.id), where.eq("profile_id", 0));
		}

		return where.or(where.isNull("profile_id"), where.eq("profile_id", 0));
	}

    /**
     * Needs a current profile, because its id is read directly; the condition is added with eq, so
     * callers can chain and() onto the returned Where.
     */
    protected Where<T, TID> withProfile(Where<T, TID> where)
            throws SQLException
    {
        return where.eq("profile_id", profileProvider.getCurrentProfile().id);
    }
}
