/*
 * Reads and writes Plan rows scoped to the current profile. getPlan filters on the provider's
 * profile id and returns the first match. createOrUpdate stamps the current profile onto the plan
 * before saving, so saved plans match the filter that getPlan uses.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.Plan;

import java.sql.SQLException;

public class PlanDaoImpl extends ProfileAwareDaoImpl<Plan, Integer>
	implements PlanDao
{
	public PlanDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider)
		throws SQLException
	{
		super(connectionSource, Plan.class, profileProvider);
	}

	@Override
	public Plan getPlan() throws SQLException
	{
		QueryBuilder<Plan, Integer> queryBuilder = queryBuilder();
		Where<Plan, Integer> where = queryBuilder.where();

		withProfile(where);

		// ORMLite's queryForFirst returns null when the current profile has no plan row.
		return queryForFirst(queryBuilder.prepare());
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(Plan plan) throws SQLException
	{
		plan.setProfile(getCurrentProfile());

		return super.createOrUpdate(plan);
	}
}
