/*
 * Recipe written by a profile: name, servings, directions, description and image name, with soft
 * removal and its Ingredient rows reachable through a foreign collection.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

public class OwnRecipe implements ProfileAware, Serializable
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public int numberOfServings;

    @DatabaseField
    public String directions;

    @DatabaseField
    public String shortDescription;

    @DatabaseField(defaultValue = "false")
    public boolean isRemoved;

    @DatabaseField
    public String imageName;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Transient, so the ingredients are not carried along when the recipe is Java-serialized.
     */
    @ForeignCollectionField
    public transient ForeignCollection<Ingredient> ingredients;
}
