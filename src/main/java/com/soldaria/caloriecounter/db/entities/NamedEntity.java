/*
 * Entity that also exposes a display name, implemented by Activity and FoodTreeNode.
 */
package com.soldaria.caloriecounter.db.entities;

public interface NamedEntity extends Entity
{
    public String getName();
}
