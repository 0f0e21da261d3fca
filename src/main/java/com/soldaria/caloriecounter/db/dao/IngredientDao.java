/*
 * Data access for ingredients: an emptiness check, a full listing, and a bulk refresh of entities
 * that were already loaded.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.Ingredient;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface IngredientDao extends Dao<Ingredient, Integer> {

	boolean isEmptyIngredients() throws SQLException;

	List<Ingredient> findAll() throws SQLException;

	void refreshAll(final Collection<Ingredient> ingredients) throws SQLException;
}
