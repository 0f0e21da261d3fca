/*
 * Common contract for entities that expose their generated database id.
 */
package com.soldaria.caloriecounter.db.entities;

public interface Entity
{
    public int getId();
}
