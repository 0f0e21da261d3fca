/*
 * Photo record for a profile: where the image is, when it was created and its PhotoType.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.soldaria.caloriecounter.db.masterdata.PhotoType;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Photo implements Serializable, ProfileAware {
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Unlike most sibling entities, this profile key is public and nullable, so a photo can be
     * saved without a profile.
     */
    @DatabaseField(foreign = true)
    public Profile profile;

    @DatabaseField
    public String photoUrl;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date creationDate;

    @DatabaseField
    public PhotoType type;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
