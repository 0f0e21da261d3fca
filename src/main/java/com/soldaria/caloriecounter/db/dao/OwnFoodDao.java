/*
 * Data access for the user's own foods: the list of entries that are not removed and a lookup by
 * name.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.OwnFood;

import java.sql.SQLException;
import java.util.List;

public interface OwnFoodDao extends Dao<OwnFood, Integer> {

	List<OwnFood> getAvailable() throws SQLException;

	List<OwnFood> findByKeyword(String keyword) throws SQLException;

}
