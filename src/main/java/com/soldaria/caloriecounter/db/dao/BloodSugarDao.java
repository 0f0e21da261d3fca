/*
 * Contract for BloodSugar readings: readings on one day, readings across a span of days, and a
 * save tied to the current profile by the implementation.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.BloodSugar;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface BloodSugarDao extends Dao<BloodSugar, Integer> {
    List<BloodSugar> findByDate(Date date) throws SQLException;

    List<BloodSugar> findByDateRange(Date from, Date to) throws SQLException;

    CreateOrUpdateStatus createOrUpdate(BloodSugar bloodSugar) throws SQLException;
}
