/*
 * Stores tickets scoped to the current profile. getTickets and getTicket filter on profile_id
 * through withProfile. createOrUpdate assigns the current profile before saving, so saved tickets
 * appear in those queries. deleteTicket removes the given entity without checking its profile.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskTicket;

import java.sql.SQLException;
import java.util.List;

public class VMZendeskTicketDaoImpl extends ProfileAwareDaoImpl<VMZendeskTicket, Integer>
    implements VMZendeskTicketDao
{
    public VMZendeskTicketDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider)
        throws SQLException
    {
        super(connectionSource, VMZendeskTicket.class, profileProvider);
    }

    @Override
    public List<VMZendeskTicket> getTickets() throws SQLException
    {
        QueryBuilder<VMZendeskTicket, Integer> queryBuilder = queryBuilder();

        // Needs a current profile, because withProfile reads its id directly.
        withProfile(queryBuilder.where());

        return query(queryBuilder.prepare());
    }

    @Override
    public VMZendeskTicket getTicket(String ticketId) throws SQLException
    {
        QueryBuilder<VMZendeskTicket, Integer> queryBuilder = queryBuilder();

		// withProfile returns the Where after its eq condition, so and() joins the identifier test
		// to the profile test in one clause.
		Where<VMZendeskTicket, Integer> where = withProfile(queryBuilder.where());
		where.and().eq("identifier", ticketId);

        // null when the current profile has no ticket with this identifier.
        List<VMZendeskTicket> tickets = query(queryBuilder.prepare());
        return tickets.isEmpty() ? null : tickets.get(0);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(VMZendeskTicket ticket) throws SQLException
    {
        // Replaces any profile already set on the ticket, so a ticket is always saved under
        // whoever is current.
        ticket.profile = getCurrentProfile();
        return super.createOrUpdate(ticket);
    }

    @Override
    public void deleteTicket(VMZendeskTicket ticket) throws SQLException
    {
        delete(ticket);
    }
}
