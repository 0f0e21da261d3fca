/*
 * Gives ingredient access limited to the current profile. isEmptyIngredients counts rows with raw
 * SQL keyed on the current profile id. findAll goes through the withProfile condition instead.
 * refreshAll reloads entities the caller already holds.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.Ingredient;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class IngredientDaoImpl extends ProfileAwareDaoImpl<Ingredient, Integer> implements IngredientDao {

	public IngredientDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, Ingredient.class, profileProvider);
	}

	@Override
	public boolean isEmptyIngredients() throws SQLException {
		// The profile id is passed as a string bind argument; the count comes back as text in the
		// first column of the first row.
		final GenericRawResults<String[]> rawResult = queryRaw("select count(*) from ingredient where profile_id=?", Integer.toString(getCurrentProfile().id));

		final List<String[]> result = rawResult.getResults();
		// Example: a count of "0" gives true and "3" gives false; a missing or empty result is
		// also treated as empty.
		return result == null || result.isEmpty() || Integer.parseInt(result.get(0)[0]) == 0;
	}

	@Override
	public List<Ingredient> findAll() throws SQLException {
		final QueryBuilder<Ingredient, Integer> builder = queryBuilder();

		withProfile(builder.where());

		return query(builder.prepare());
	}

	@Override
	public void refreshAll(Collection<Ingredient> ingredients) throws SQLException {
		// Issues one refresh per entry, so the cost grows with the size of the collection; each
		// object is reloaded from the database.
		for (Ingredient entry : ingredients) {
			refresh(entry);
		}
	}
}
