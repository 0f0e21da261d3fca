/*
 * Static factory for the support connections. updateWithDeskEmailPassword stores a credential and
 * server in one private instance, and each connection method passes those into a new connection.
 * It must be called first; until then, the connections receive a null credential and a null
 * server.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import android.content.Context;

import com.soldaria.caloriecounter.R;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;

public class VMZendeskFactory {
    
    /**
     * Created once. Each update call replaces its fields, so later connections get the newest
     * values while earlier connections keep the objects they were given.
     */
    private static final VMZendeskFactory FACTORY_INSTANCE = new VMZendeskFactory();
    
    private VMZendesk desk;
    
    Credentials credential;
    private String server;
    
    private VMZendeskFactory(){
        // do nothing
    }
    
    public static void updateWithDeskEmailPassword(VMZendesk desk, String email, String password, Context ctx) {
        FACTORY_INSTANCE.desk       = desk;
        FACTORY_INSTANCE.credential = new UsernamePasswordCredentials(email, password);
        // The server string is the zdServerFormat resource formatted with the zdDesk resource
        // string.
        FACTORY_INSTANCE.server     = ctx.getString(R.string.zdServerFormat, ctx.getString(R.string.zdDesk));
    }
    
    public static VMZendeskAddUserTicketConnection connectionAddUserTicketWithSubject(String subject, String description,
            String tag, String user, String email, VMZendeskAddUserTicketConnection.VMZendeskAddUserTicketConnectionDelegate delegate) {
        // Priority is fixed at 2 and groupId is null, so ticket requests made here never send a
        // group_id element.
        VMZendeskAddUserTicketConnection connection = new VMZendeskAddUserTicketConnection(FACTORY_INSTANCE.credential, FACTORY_INSTANCE.server, 
                subject, description, tag, 2, null, user, email, delegate);
        return connection;
    }
    
    public static VMZendeskAddUserCommentConnection connectionAddUserComment(String ticketId, String comment, String email) {
        VMZendeskAddUserCommentConnection connection = new VMZendeskAddUserCommentConnection(
                FACTORY_INSTANCE.credential, FACTORY_INSTANCE.server, ticketId, comment, true, email);
        return connection;
    }
    
    public static VMZendeskUserCommentsConnection connectionUserCommentsWithTicketId(String identifier, String email) {
        VMZendeskUserCommentsConnection connection = new VMZendeskUserCommentsConnection(FACTORY_INSTANCE.credential,  FACTORY_INSTANCE.server, identifier, email);
        return connection;
    }
}
