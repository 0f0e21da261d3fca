/*
 * Contract for BodyRecord lookups: the record of a given day, records over a day range, records at
 * or before a date newest first, the single latest one, and a save.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.BodyRecord;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface BodyRecordDao extends Dao<BodyRecord, Integer> {
    BodyRecord findByDate(Date date) throws SQLException;

    List<BodyRecord> findByDateRange(Date from, Date to) throws SQLException;

    List<BodyRecord> getLastBodyRecordsBeforeDate(Date date) throws SQLException;

    BodyRecord findLastBeforeDate(Date date) throws SQLException;

    CreateOrUpdateStatus createOrUpdate(BodyRecord bodyRecord) throws SQLException;
}
