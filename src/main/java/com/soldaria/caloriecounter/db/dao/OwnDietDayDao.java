/*
 * Data access for diet days, with only the operations inherited from the generic Dao.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.OwnDietDay;

public interface OwnDietDayDao extends Dao<OwnDietDay, Integer> {

}
