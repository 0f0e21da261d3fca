/*
 * One line of an own recipe: which food or recipe, which serving and how many units, linked to the
 * OwnRecipe holding it.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;

public class Ingredient
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public boolean isRecipe;

    @DatabaseField
    public boolean isOwn;

    @DatabaseField
    public String servingId;

    @DatabaseField
    public String foodId;

    @DatabaseField
    public float numberOfUnits;

    @DatabaseField(foreign = true)
    public OwnRecipe ownRecipe;
}
