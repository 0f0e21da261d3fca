/*
 * Data access for the favourite chart list, adding a full listing and a listing of only the active
 * entries to the generic Dao.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.FavoriteDiagram;

import java.sql.SQLException;
import java.util.List;

public interface FavoriteDiagramDao extends Dao<FavoriteDiagram, Integer> {

	List<FavoriteDiagram> findAll() throws SQLException;

	List<FavoriteDiagram> findAllActive() throws SQLException;

}
