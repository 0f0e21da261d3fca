/*
 * Queries ActivityPlan rows through the profile-aware base DAO and stamps the current profile onto
 * plans before saving. findAll and findActive pass their where clause through withProfile, while
 * isEmptyPlans counts rows with raw SQL keyed on the current profile's id.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.ActivityPlan;

import java.sql.SQLException;
import java.util.List;

public class ActivityPlanDaoImpl extends ProfileAwareDaoImpl<ActivityPlan, Integer> implements ActivityPlanDao {
    public ActivityPlanDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider) throws SQLException {
        super(connectionSource, ActivityPlan.class, profileProvider);
    }

    @Override
    public List<ActivityPlan> findAll() throws SQLException {
        final QueryBuilder<ActivityPlan, Integer> queryBuilder = queryBuilder();

        withProfile(queryBuilder.where());

        return query(queryBuilder.prepare());
    }

    @Override
    public boolean isEmptyPlans() throws SQLException {
        boolean result = false;
        // Raw count bound to the current profile id as a string; getCurrentProfile must return a
        // non-null profile here.
        final GenericRawResults<String[]> genericRawResults = queryRaw("select count(*) from activityplan where profile_id=?", Integer.toString(getCurrentProfile().id));
        final List<String[]> results = genericRawResults.getResults();
        // No result rows counts as empty; otherwise the first column of the first row is parsed as
        // the count, so a count of 0 gives true.
        result = results == null || results.isEmpty() || Integer.parseInt(results.get(0)[0]) == 0;
        return result;
    }

    @Override
    public ActivityPlan findActive() throws SQLException {
        final QueryBuilder<ActivityPlan, Integer> queryBuilder = queryBuilder();
        final Where<ActivityPlan, Integer> where = queryBuilder.where();
        withProfile(where).and().eq("activated", true);
        // queryForFirst yields the first matching plan, or null when none is activated.
        return queryForFirst(queryBuilder.prepare());
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(final ActivityPlan data) throws SQLException {
        // Any profile the caller set is overwritten with the current one before saving.
        data.setProfile(getCurrentProfile());
        return super.createOrUpdate(data);
    }
}
