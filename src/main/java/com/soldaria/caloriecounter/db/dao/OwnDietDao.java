/*
 * Data access for user diets: a listing, an emptiness check and a lookup of the activated diet.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.OwnDiet;

import java.sql.SQLException;
import java.util.List;

public interface OwnDietDao extends Dao<OwnDiet, Integer> {

	List<OwnDiet> findAll() throws SQLException;

	boolean isEmptyDiets() throws SQLException;

	OwnDiet findActive() throws SQLException;
}
