/*
 * Data access for photos: a listing by photo type, a delete and a create-or-update save.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.db.entities.Photo;
import com.soldaria.caloriecounter.db.masterdata.PhotoType;

import java.sql.SQLException;
import java.util.List;

public interface PhotoDao extends Dao<Photo, Integer> {

	List<Photo> getPhotos(PhotoType type) throws SQLException;

	void deletePhoto(final Photo entry) throws SQLException;

	CreateOrUpdateStatus createOrUpdate(final Photo photo) throws SQLException;

}
