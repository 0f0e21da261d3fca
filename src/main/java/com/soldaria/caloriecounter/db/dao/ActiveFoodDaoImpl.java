/*
 * Ties the ActiveFood entity to the profile-aware base DAO, so all ActiveFood access uses
 * ProfileAwareDaoImpl behavior and adds no queries of its own.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.ActiveFood;

import java.sql.SQLException;

public class ActiveFoodDaoImpl extends ProfileAwareDaoImpl<ActiveFood, Integer> implements ActiveFoodDao {

    /**
     * Passes the connection source and profile provider straight through, with ActiveFood.class as
     * the entity type.
     */
    public ActiveFoodDaoImpl(final ConnectionSource connectionSource, final ProfileProvider profileProvider)
            throws SQLException {
        super(connectionSource, ActiveFood.class, profileProvider);
    }
}
