/*
 * Contract for Activity lookups: one returns the full sorted list, the other narrows it to
 * favorites using ids from a FavoriteActivityDao.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.Activity;

import java.sql.SQLException;
import java.util.List;

public interface ActivityDao extends Dao<Activity, Integer> {
    List<Activity> findAllSorted() throws SQLException;

    List<Activity> findAllFavorites(FavoriteActivityDao favoriteActivityDao) throws SQLException;
}
