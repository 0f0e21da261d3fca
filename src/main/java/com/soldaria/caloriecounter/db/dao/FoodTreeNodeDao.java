/*
 * Data access for the food tree, adding a lookup of the top-level nodes to the generic Dao.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.FoodTreeNode;

import java.sql.SQLException;
import java.util.List;

public interface FoodTreeNodeDao extends Dao<FoodTreeNode, Integer> {

	List<FoodTreeNode> findRoots() throws SQLException;
}
