/*
 * Contract for ActivityPlanDay rows, adding a lookup of all days belonging to one plan id.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.ActivityPlanDay;

import java.sql.SQLException;
import java.util.List;

public interface ActivityPlanDayDao extends Dao<ActivityPlanDay, Integer> {
    List<ActivityPlanDay> findAllByPlan(Integer activityPlanId) throws SQLException;
}
