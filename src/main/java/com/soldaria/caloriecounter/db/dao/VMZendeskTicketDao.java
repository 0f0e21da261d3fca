/*
 * Declares storage for live support tickets: listing them, finding one by its string identifier,
 * saving one by create-or-update, and deleting one.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskTicket;

import java.sql.SQLException;
import java.util.List;

public interface VMZendeskTicketDao extends Dao<VMZendeskTicket, Integer>
{
	List<VMZendeskTicket> getTickets() throws SQLException;
	VMZendeskTicket getTicket(String ticketId) throws SQLException;

	CreateOrUpdateStatus createOrUpdate(VMZendeskTicket ticket) throws SQLException;

	void deleteTicket(VMZendeskTicket ticket) throws SQLException;
}
