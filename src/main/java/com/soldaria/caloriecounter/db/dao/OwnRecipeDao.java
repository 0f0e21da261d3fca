/*
 * Data access for user recipes: a lookup by name, an emptiness check, listings with and without
 * removed rows, and a save that stamps the profile.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;

import java.sql.SQLException;
import java.util.List;

public interface OwnRecipeDao extends Dao<OwnRecipe, Integer> {

	List<OwnRecipe> findByKeyword(String keyword) throws SQLException;

	boolean isEmptyRecipes() throws SQLException;

	List<OwnRecipe> findAll() throws SQLException;

	List<OwnRecipe> findAvailiable() throws SQLException;

	CreateOrUpdateStatus createOrUpdate(OwnRecipe ownRecipe) throws SQLException;

}
