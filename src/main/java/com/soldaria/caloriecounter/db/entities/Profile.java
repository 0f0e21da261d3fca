/*
 * User profile that ProfileAware entities return from getProfile. It holds identity and contact
 * fields, body data, measurement system, lifestyle and a dropboxActivated flag, and profiles sort
 * by name.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Profile implements Serializable, Comparable {
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Required column; compareTo orders profiles by it.
     */
    @DatabaseField(canBeNull = false)
    public String name;

    @DatabaseField(canBeNull = true)
    public String email;

    @DatabaseField(canBeNull = true)
    public String password;

    @DatabaseField(canBeNull = false)
    public Gender gender;

    /**
     * Required and stored as epoch milliseconds.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
    public Date birthday;

    @DatabaseField(canBeNull = false)
    public float height;

    @DatabaseField(canBeNull = false)
    public float weight;

    @DatabaseField(canBeNull = false)
    public MeasurementSystem measurementSystem;

    @DatabaseField(canBeNull = false)
    public Lifestyle lifestyle;

    @DatabaseField(canBeNull = true)
    public String liveSupportEmail;

    @DatabaseField(canBeNull = false)
    public boolean dropboxActivated;

    /**
     * Orders profiles by name using String.compareTo, which is case-sensitive, so "Bob" sorts
     * before "alice"; any argument that is not a Profile compares equal and yields 0.
     */
    @Override
    public int compareTo(Object another) {
        int result = 0;

        if(another instanceof Profile) {
            Profile anotherProfile = (Profile) another;
            result = this.name.compareTo(anotherProfile.name);
        }

        return result;
    }
}
