/*
 * Manages the current profile's own recipes. The queries start from withProfile, while the
 * emptiness check runs raw SQL on profile_id and isRemoved. findAll returns removed recipes as
 * well, while findAvailiable and isEmptyRecipes look only at rows that are not removed.
 * createOrUpdate assigns the current profile before each save.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;

import java.sql.SQLException;
import java.util.List;

public class OwnRecipeDaoImpl extends ProfileAwareDaoImpl<OwnRecipe, Integer> implements OwnRecipeDao {

	public OwnRecipeDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, OwnRecipe.class, profileProvider);
	}

	@Override
	public List<OwnRecipe> findByKeyword(String keyword) throws SQLException {
		// Like the other queries here, this goes through withProfile; it has no isRemoved
		// condition.
		final QueryBuilder<OwnRecipe, Integer> builder = queryBuilder();

		// Exact match on the name column.
		withProfile(builder.where()).and().eq("name", keyword);

		return query(builder.prepare());
	}

	@Override
	public boolean isEmptyRecipes() throws SQLException {
		// Both bind arguments are strings, with "0" standing for a false isRemoved; a profile
		// whose recipes are all removed therefore counts as empty.
		final GenericRawResults<String[]> rawResult = queryRaw("select count(*) from ownrecipe where profile_id=? and isRemoved=?", Integer.toString(getCurrentProfile().id), "0");
		final List<String[]> result = rawResult.getResults();
		// Example: a count of "2" gives false; null, no rows or "0" give true.
		return result == null || result.isEmpty() || Integer.parseInt(result.get(0)[0]) == 0;
	}

	@Override
	public List<OwnRecipe> findAll() throws SQLException {
		// No removed filter, so soft-removed recipes are included.
		final QueryBuilder<OwnRecipe, Integer> builder = queryBuilder();

		withProfile(builder.where());

		final List<OwnRecipe> recipes = query(builder.prepare());

		return recipes;
	}

	@Override
	public List<OwnRecipe> findAvailiable() throws SQLException {
		final QueryBuilder<OwnRecipe, Integer> builder = queryBuilder();

		withProfile(builder.where()).and().eq("isRemoved", false);

		return query(builder.prepare());
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(OwnRecipe ownRecipe) throws SQLException {
		// Replaces any profile on the recipe with the current one before the save.
		ownRecipe.setProfile(getCurrentProfile());
		return super.createOrUpdate(ownRecipe);
	}
}
