/*
 * ORMLite entity for one ticket comment, stored in the zd_comments table. Each row must reference
 * both its owning Profile and its VMZendeskTicket, and that ticket reference is what places it in
 * the ticket's comments collection.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.soldaria.caloriecounter.db.entities.Entity;
import com.soldaria.caloriecounter.db.entities.Profile;

import java.util.Date;

@DatabaseTable(tableName = "zd_comments")
public class VMZendeskComment implements Entity {

    /**
     * Assigned by the database on insert; getId returns this value.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true, canBeNull = false)
    public Profile profile;

    @DatabaseField
    public String uuid;
    @DatabaseField
    public Date modificationDate;
    
    
    @DatabaseField(foreign = true, canBeNull = false)
    public VMZendeskTicket ticket;

    @DatabaseField
    public String text;

    @DatabaseField
    public boolean isMy;
    
    @DatabaseField
    public int position;
    
    

    @Override
    public int getId() {
        return this.id;
    }
}
