/*
 * Queries the current profile's favourite foods. Both methods add conditions after the withProfile
 * condition. find identifies a single favourite by the food id together with two flags.
 * findAvailable lists every favourite whose removed flag is false.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.FavoriteFood;

import java.sql.SQLException;
import java.util.List;

public class FavoriteFoodDaoImpl extends ProfileAwareDaoImpl<FavoriteFood, Integer> implements FavoriteFoodDao {

	public FavoriteFoodDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, FavoriteFood.class, profileProvider);
	}

	/**
	 * Returns the first row matching the food id and both flags, or null when none matches.
	 * Removed rows are not excluded here, so a favourite that was removed can still be returned.
	 */
	@Override
	public FavoriteFood find(String foodId, boolean isOwn, boolean isRecipe) throws SQLException {
		final QueryBuilder<FavoriteFood, Integer> builder = queryBuilder();

		withProfile(builder.where()).and().eq("foodId", foodId).and().eq("isOwn", isOwn).and().eq("isRecipe", isRecipe);

		final PreparedQuery<FavoriteFood> query = builder.prepare();

		return queryForFirst(query);
	}

	@Override
	public List<FavoriteFood> findAvailable() throws SQLException {
		final QueryBuilder<FavoriteFood, Integer> builder = queryBuilder();

		// Filters on isRemoved being false, so soft-removed favourites stay in the table but are
		// left out of this list.
		withProfile(builder.where()).and().eq("isRemoved", Boolean.FALSE);

		final PreparedQuery<FavoriteFood> query = builder.prepare();
		return query(query);
	}
}
