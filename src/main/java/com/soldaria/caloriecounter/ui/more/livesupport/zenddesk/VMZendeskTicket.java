/*
 * ORMLite entity for a support ticket in the zd_tickets table, tied to a required Profile. Its
 * subject, identifier, status and modification date are stored as columns. Its comments come from
 * zd_comments rows that point at it.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.soldaria.caloriecounter.db.entities.Entity;
import com.soldaria.caloriecounter.db.entities.Profile;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "zd_tickets")
public class VMZendeskTicket implements Entity {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true, canBeNull = false)
    public Profile profile;

    /**
     * Filled by ORMLite from the comment rows whose ticket column references this ticket.
     */
    @ForeignCollectionField
    public ForeignCollection<VMZendeskComment> comments;

    @DatabaseField
    public String uuid;
    
    /**
     * This field has no DatabaseField annotation, so it is never stored or loaded with the ticket.
     */
    public List<VMZendeskComment> rawComments;

    @DatabaseField
    public Date modificationDate;

    @DatabaseField
    public VMZendeskTicketStatus status;

    @DatabaseField
    public String subject;

    @DatabaseField
    public String identifier;

    @Override
    public String toString() {
        // String conversion shows the subject, which may be null.
        return subject;
    }

    @Override
    public int getId() {
        return id;
    }
}
