/*
 * Keeps the current profile's favourite activities, at most one link per activity when added
 * through setFavoriteFlag. Every lookup starts from the condition that withProfile puts on the
 * query's where clause. findAvailable gives the full list and findActivitiesIds is built from it.
 * setFavoriteFlag and isFavorite both use findFavoriteByActivityId to find the existing links
 * before they decide anything.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.FavoriteActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteActivityDaoImpl extends ProfileAwareDaoImpl<FavoriteActivity, Integer> implements FavoriteActivityDao {

	public FavoriteActivityDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, FavoriteActivity.class, profileProvider);
	}

	/**
	 * Returns every favourite that passes the withProfile condition, with no extra filter and no
	 * ordering.
	 */
	@Override
	public List<FavoriteActivity> findAvailable() throws SQLException {
		final QueryBuilder<FavoriteActivity, Integer> builder = queryBuilder();

		withProfile(builder.where());

		final PreparedQuery<FavoriteActivity> query = builder.prepare();
		return query(query);
	}

	/**
	 * Collects the activity ids in the order findAvailable returned the rows; if two links point
	 * at one activity, its id appears twice.
	 */
	@Override
	public List<Integer> findActivitiesIds() throws SQLException {
		List<Integer> result = new ArrayList<Integer>();
		
		List<FavoriteActivity> all = findAvailable();
		for(FavoriteActivity fav : all) {
			result.add(fav.activity.id);
		}
		return result;
	}

	@Override
	public void setFavoriteFlag(Activity activity, boolean favorite) throws SQLException {
		// Looks up the existing links first, so adding an activity that is already a favourite
		// does nothing and removing one deletes every matching link.
		List<FavoriteActivity> all = findFavoriteByActivityId(activity);
		
		if (favorite) {
			// A new link is created only when none exists, so repeated calls with favorite=true
			// leave exactly one row.
			if (all.isEmpty()) {
				FavoriteActivity fav = new FavoriteActivity();
				// The new link is stamped with the current profile so that later withProfile
				// queries can find it.
				fav.setProfile(getCurrentProfile());
				fav.activity = activity;
				createOrUpdate(fav);
			}
		} else {
			for(FavoriteActivity item : all) {
				delete(item);
			}
		}

	}

	@Override
	public boolean isFavorite(Activity activity) throws SQLException {
		// A null activity counts as not favourite and never reaches the query, which needs
		// activity.id.
		if (activity == null) {
			return false;
		}
		List<FavoriteActivity> items = findFavoriteByActivityId(activity);
		return !items.isEmpty();
	}

	/**
	 * Requires a non-null activity, because its id is read directly; the result can hold more than
	 * one row if duplicates were stored.
	 */
	protected List<FavoriteActivity> findFavoriteByActivityId(Activity activity) throws SQLException {
		final QueryBuilder<FavoriteActivity, Integer> builder = queryBuilder();

		withProfile(builder.where()).and().eq("activity_id", activity.id);

		final PreparedQuery<FavoriteActivity> query = builder.prepare();
		return query(query);
	}
}
