/*
 * Lifecycle states of a support ticket, kept in the ticket's status column.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

public enum VMZendeskTicketStatus {
    VMZendeskTicketStatusNew, VMZendeskTicketStatusOpen, VMZendeskTicketStatusPending, VMZendeskTicketStatusSolved, VMZendeskTicketStatusClosed;
}
