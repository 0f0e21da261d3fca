/*
 * Data access for favourite foods: a lookup by food id and two flags, and the list of entries that
 * are not removed.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.FavoriteFood;

import java.sql.SQLException;
import java.util.List;

public interface FavoriteFoodDao extends Dao<FavoriteFood, Integer> {

	FavoriteFood find(String foodId, boolean isOwn, boolean isRecipe) throws SQLException;

	List<FavoriteFood> findAvailable() throws SQLException;
}
