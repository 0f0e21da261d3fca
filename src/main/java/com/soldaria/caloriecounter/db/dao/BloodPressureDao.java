/*
 * Contract for BloodPressure readings: readings on one day, readings across a span of days, and a
 * save that the implementation ties to the current profile.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.BloodPressure;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface BloodPressureDao extends Dao<BloodPressure, Integer> {
    List<BloodPressure> findByDate(Date date) throws SQLException;

    List<BloodPressure> findByDateRange(Date from, Date to) throws SQLException;

    CreateOrUpdateStatus createOrUpdate(BloodPressure bloodPressure) throws SQLException;
}
