/*
 * Generic ORMLite data access contract for ActiveFood rows keyed by Integer ids.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.ActiveFood;

public interface ActiveFoodDao extends Dao<ActiveFood, Integer> {
}
