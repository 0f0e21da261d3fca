/*
 * Reads the food tree, which is shared by all users rather than tied to a profile, because the
 * class extends BaseDaoImpl directly. A root is any node whose parent_id column is null, and
 * children are reached from there through the entity itself.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.entities.FoodTreeNode;

import java.sql.SQLException;
import java.util.List;

public class FoodTreeNodeDaoImpl extends BaseDaoImpl<FoodTreeNode, Integer> implements FoodTreeNodeDao{

	public FoodTreeNodeDaoImpl(ConnectionSource connectionSource) throws SQLException{
		super(connectionSource, FoodTreeNode.class);
	}

	@Override
	public List<FoodTreeNode> findRoots() throws SQLException{
		QueryBuilder<FoodTreeNode, Integer> builder = queryBuilder();
		// No profile condition is added here, so the roots are the same for every profile.
		builder.where().isNull("parent_id");

		final PreparedQuery<FoodTreeNode> query = builder.prepare();
		return query(query);
	}

}
