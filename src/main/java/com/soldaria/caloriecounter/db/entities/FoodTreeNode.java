/*
 * Self-referencing category tree in one table: each node points to an optional parent, and its
 * children are the rows naming it as parent.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class FoodTreeNode implements NamedEntity, Serializable {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    /**
     * Null marks a root node.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    public FoodTreeNode parent;

    @ForeignCollectionField
    public transient ForeignCollection<FoodTreeNode> children;

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }
}
