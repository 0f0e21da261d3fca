package com.soldaria.caloriecounter.db;

import com.soldaria.caloriecounter.db.entities.Profile;

/**
 * Testable and abstract way to provide current profile to DAO classes.
 */
public interface ProfileProvider {

    /**
     * Get instance of current profile
     *
     * @return Current profile instance
     */
    Profile getCurrentProfile();

    /**
     * Get the copy of the current profile
     *
     * @return Current profile copy
     */
    Profile getCurrentProfileCopy();

}
