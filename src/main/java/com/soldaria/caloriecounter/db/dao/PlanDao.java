/*
 * Declares the Plan data access object, keyed by Integer, with one extra lookup that returns a
 * single plan.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.Plan;

import java.sql.SQLException;

public interface PlanDao extends Dao<Plan, Integer>
{
	public Plan getPlan() throws SQLException;
}
