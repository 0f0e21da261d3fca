/*
 * Combines an ORMLite DAO and a profile provider in a single interface.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.ProfileProvider;

public interface ProfileAwareDao<T, TID> extends ProfileProvider, Dao<T, TID>
{
}
