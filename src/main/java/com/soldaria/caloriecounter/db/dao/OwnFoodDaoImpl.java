/*
 * Queries the current profile's own foods. Both methods add one condition after withProfile.
 * getAvailable hides soft-removed rows, while findByKeyword matches on the name alone.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.OwnFood;

import java.sql.SQLException;
import java.util.List;

public class OwnFoodDaoImpl extends ProfileAwareDaoImpl<OwnFood, Integer> implements OwnFoodDao {

	public OwnFoodDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, OwnFood.class, profileProvider);
	}

	@Override
	public List<OwnFood> getAvailable() throws SQLException {
		final QueryBuilder<OwnFood, Integer> builder = queryBuilder();

		// Rows marked removed are skipped, so a deleted food disappears from this list while its
		// row is kept.
		withProfile(builder.where()).and().eq("isRemoved", false);

		return query(builder.prepare());
	}

	@Override
	public List<OwnFood> findByKeyword(String keyword) throws SQLException {
		final QueryBuilder<OwnFood, Integer> builder = queryBuilder();

		// Equality on name, not a partial match, and without a removed filter, so removed foods
		// with that exact name are returned too.
		withProfile(builder.where()).and().eq("name", keyword);

		return query(builder.prepare());
	}
}
