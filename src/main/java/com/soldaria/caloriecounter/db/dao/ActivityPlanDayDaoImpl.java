/*
 * Loads ActivityPlanDay rows by their parent plan through the profile-aware base DAO.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.ActivityPlanDay;

import java.sql.SQLException;
import java.util.List;

public class ActivityPlanDayDaoImpl extends ProfileAwareDaoImpl<ActivityPlanDay, Integer> implements ActivityPlanDayDao {

    public ActivityPlanDayDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, ActivityPlanDay.class, profileProvider);
    }

    @Override
    public List<ActivityPlanDay> findAllByPlan(Integer activityPlanId) throws SQLException {
        final QueryBuilder<ActivityPlanDay, Integer> queryBuilder = queryBuilder();
        final Where<ActivityPlanDay, Integer> where = queryBuilder.where();
        where.eq("activityPlan_id", activityPlanId);
        return query(queryBuilder.prepare());
    }
}
