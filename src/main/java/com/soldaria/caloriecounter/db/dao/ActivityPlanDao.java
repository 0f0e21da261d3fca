/*
 * Contract for ActivityPlan lookups: list plans, fetch the activated one, and check whether the
 * current profile has any plan.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.ActivityPlan;

import java.sql.SQLException;
import java.util.List;

public interface ActivityPlanDao extends Dao<ActivityPlan, Integer> {
    List<ActivityPlan> findAll() throws SQLException;

    ActivityPlan findActive() throws SQLException;

    boolean isEmptyPlans() throws SQLException;
}
