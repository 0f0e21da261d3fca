/*
 * Handles the current profile's own diets. The listing and the active lookup go through
 * withProfile, while the emptiness check uses a raw count on profile_id. createOrUpdate stamps the
 * current profile on every save, so diets saved this way belong to whoever is the current profile
 * at save time.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.OwnDiet;

import java.sql.SQLException;
import java.util.List;

public class OwnDietDaoImpl extends ProfileAwareDaoImpl<OwnDiet, Integer> implements OwnDietDao {

	public OwnDietDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, OwnDiet.class, profileProvider);
	}

	@Override
	public List<OwnDiet> findAll() throws SQLException {
		final QueryBuilder<OwnDiet, Integer> builder = queryBuilder();

		withProfile(builder.where());

		return query(builder.prepare());
	}

	@Override
	public boolean isEmptyDiets() throws SQLException {
		// Counts every diet row of the profile; unlike the recipe check, there is no removed
		// condition.
		final GenericRawResults<String[]> rawResult = queryRaw("select count(*) from owndiet where profile_id=?", Integer.toString(getCurrentProfile().id));
		final List<String[]> result = rawResult.getResults();
		// A null or empty result, or a count of 0, means no diets.
		return result == null || result.isEmpty() || Integer.parseInt(result.get(0)[0]) == 0;
	}

	@Override
	public OwnDiet findActive() throws SQLException {
		final QueryBuilder<OwnDiet, Integer> builder = queryBuilder();

		// Returns the first diet with activated set to true, or null. There is no ordering, so if
		// several are activated, which one comes back is not fixed.
		withProfile(builder.where()).and().eq("activated", true);

		return queryForFirst(builder.prepare());
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(OwnDiet data) throws SQLException {
		// The current profile replaces whatever profile the diet carried before the save.
		data.setProfile(getCurrentProfile());

		return super.createOrUpdate(data);
	}

}
