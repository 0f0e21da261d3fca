/*
 * Stores photos for the current profile. getPhotos filters by type after the withProfile condition
 * and returns the oldest first. createOrUpdate sets the current profile on the photo's field
 * before it is saved. deletePhoto removes the row through the inherited delete.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.Photo;
import com.soldaria.caloriecounter.db.masterdata.PhotoType;

import java.sql.SQLException;
import java.util.List;

public class PhotoDaoImpl extends ProfileAwareDaoImpl<Photo, Integer> implements PhotoDao {

	public PhotoDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, Photo.class, profileProvider);
	}

	@Override
	public List<Photo> getPhotos(PhotoType type) throws SQLException {
		final QueryBuilder<Photo, Integer> builder = queryBuilder();
		// The type is compared by equality, so each call returns photos of a single type.
		withProfile(builder.where()).and().eq("type", type);
		builder.orderBy("creationDate", true);

		final PreparedQuery<Photo> query = builder.prepare();
		return query(query);
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(final Photo photo) throws SQLException {
		// Assigns the profile field directly rather than through a setter, overwriting any value
		// already there.
		photo.profile = getCurrentProfile();
		return super.createOrUpdate(photo);
	}


	@Override
	public void deletePhoto(Photo photo) throws SQLException {
		// Deletes only the database row; this method does nothing with any file the photo may
		// refer to.
		delete(photo);
	}

}
