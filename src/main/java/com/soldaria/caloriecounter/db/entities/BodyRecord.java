/*
 * Body measurement snapshot for a profile: weight, height and girths of neck, chest, waist, hips
 * and each limb, plus a removal marker and a date. It implements ProfileAware but not
 * Serializable, unlike most of its sibling entities.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class BodyRecord implements ProfileAware
{
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Required, so a record cannot be inserted without an owning profile.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    @DatabaseField
    public float weight;

    @DatabaseField
    public float neck;
    @DatabaseField
    public float chest;
    /**
     * Left and right limbs are kept in separate columns.
     */
    @DatabaseField
    public float forearmLeft;
    @DatabaseField
    public float armUpLeft;
    @DatabaseField
    public float forearmRight;
    @DatabaseField
    public float armUpRight;

    @DatabaseField
    public float waist;
    @DatabaseField
    public float hips;
    @DatabaseField
    public float thighLeft;
    @DatabaseField
    public float calfLeft;
    @DatabaseField
    public float thighRight;
    @DatabaseField
    public float calfRight;

    @DatabaseField
    public float height;

    @DatabaseField
    public float isRemoved;

    /**
     * Stored as epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date date;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
