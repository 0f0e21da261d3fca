/*
 * Entities owned by a profile expose it for reading and assigning.
 */
package com.soldaria.caloriecounter.db.entities;

public interface ProfileAware
{
    public Profile getProfile();
    public void setProfile(Profile profile);
}
