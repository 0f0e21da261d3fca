/*
 * Contract for favorite activities: test and toggle the favorite flag of an Activity, list
 * favorite activity ids, which ActivityDaoImpl.findAllFavorites uses as its IN list, and list
 * FavoriteActivity rows.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.FavoriteActivity;

import java.sql.SQLException;
import java.util.List;

public interface FavoriteActivityDao extends Dao<FavoriteActivity, Integer> {
    boolean isFavorite(Activity activity) throws SQLException;

    void setFavoriteFlag(Activity activity, boolean favorite) throws SQLException;

    List<Integer> findActivitiesIds() throws SQLException;

    List<FavoriteActivity> findAvailable() throws SQLException;
}
