/*
 * Keeps one shared client for the support desk that creates tickets, fetches ticket comments and
 * posts replies, mirroring the results into the local database. getDesk refreshes the shared
 * instance with the current context, database helper and profile before each use. Each request
 * registers its connection together with the ticket or comment it concerns in
 * objectByConnectionMap and runs the connection on a VMZendeskTask. The connection's finish
 * callback looks that object up, updates it, calls saveTicket and drops the entry. Listeners
 * passed in by callers hear begin, finish and success or failure from the task on the main thread.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.VMZendeskCommentDao;
import com.soldaria.caloriecounter.db.dao.VMZendeskTicketDao;
import com.soldaria.caloriecounter.db.entities.Profile;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.auth.Credentials;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMZendesk implements VMZendeskAddUserTicketConnection.VMZendeskAddUserTicketConnectionDelegate,
        VMZendeskUserCommentsConnection.VMZendeskUserCommentsConnectionDelegate,
        VMZendeskAddUserCommentConnection.VMZendeskAddUserCommentConnectionDelegate {
    private static final String TAG = VMZendesk.class.getSimpleName();

    /**
     * Created on the first getDesk call and kept in this static field afterwards.
     */
    private static VMZendesk INSTANCE = null;

    private String user;
    private String email;
    /**
     * Set only when the instance is created, so later calls do not change it.
     */
    private String product;

    private Context context;
    private List<VMZendeskTicket> tickets;
    private DatabaseHelper databaseHelper;

    /**
     * Maps a random key to a two-entry map holding a connection under "connection" and its ticket
     * or comment under "object". Entries are found by connection identity and removed by the
     * finish callbacks.
     */
    private Map<String, Map<String, Object>> objectByConnectionMap;

    private VMZendesk() {
    }

    public static VMZendesk getDesk(Context ctx, DatabaseHelper helper){
        VMZendesk instance = null;
        if( INSTANCE == null){
            INSTANCE= new VMZendesk();
            INSTANCE.product = ctx.getString(R.string.zdAppTitle);
            INSTANCE.objectByConnectionMap = new HashMap<String, Map<String, Object>>();
            INSTANCE.tickets = new ArrayList<VMZendeskTicket>();
        }
        instance= INSTANCE;
        // Context, helper, email and user name are overwritten on every call, so the last caller's
        // profile is the one used by later requests.
        INSTANCE.context = ctx.getApplicationContext();
        INSTANCE.databaseHelper = helper;

        Profile userProfile = helper.getCurrentProfile();
        INSTANCE.email = userProfile.liveSupportEmail;
        INSTANCE.user = userProfile.name;
        // Desk credentials are passed to the factory again on each call.
        VMZendeskFactory.updateWithDeskEmailPassword(instance, "zendesk.user@mail.example",
                "ZENDESK_PASSWORD_PLACEHOLDER", ctx);

        return instance;
    }

    /**
     * Returns the local ticket at once; it gets its desk identifier and its database row only when
     * the add-ticket connection finishes. The description becomes the ticket's first own comment,
     * so it is stored with the ticket, and the desk title combines the app title and the subject
     * through a string format.
     */
    public VMZendeskTicket addTicketWithSubjectAndDescription(String subject, String description,
            VMZendeskResultListener delegate) {
        VMZendeskTicket ticket = new VMZendeskTicket();
        ticket.subject = subject;
        ticket.status = VMZendeskTicketStatus.VMZendeskTicketStatusNew;
        ticket.rawComments = new ArrayList<VMZendeskComment>();
        VMZendeskComment myComment = new VMZendeskComment();
        myComment.text = description;
        myComment.isMy = true;
        myComment.ticket = ticket;
        ticket.rawComments.add(myComment);

        String title = context.getString(R.string.zdTitleFormat, product, ticket.subject);
        VMZendeskAddUserTicketConnection connection = VMZendeskFactory.connectionAddUserTicketWithSubject(
                title, description, "", user, email, this);
        mapAddConnectionWithObject(connection, ticket);

        new VMZendeskTask(connection, delegate)
                .execute();
        return ticket;
    }

    /**
     * Syncs the ticket first so new desk comments are stored before the reply, then posts the
     * reply from the sync's onFinish whether or not the sync succeeded. The delegate hears onBegin
     * from both tasks but only the post's onFinish and result, because the wrapper overrides
     * neither onSuccess nor onFail.
     */
    public void addCommentWithText(final String text,final VMZendeskTicket ticket,
            final VMZendeskResultListener delegate) {
        List<VMZendeskTicket> ticketsToUpdate = new ArrayList<VMZendeskTicket>();
        ticketsToUpdate.add(ticket);
        updateTickets(ticketsToUpdate, new VMZendeskResultListener(){
            @Override
            public void onBegin() {
                 if(delegate != null ){
                     delegate.onBegin();
                 }
            }

            @Override
            public void onFinish() {

                try {
                    databaseHelper.getVmZendeskTicketDao().update(ticket);
                } catch (SQLException e) {
                    Log.e(TAG, "Failed to refresh ticket", e);
                }

                VMZendeskComment comment = new VMZendeskComment();
                comment.text = text;
                comment.ticket = ticket;
                comment.isMy = true;
                // Clears the comments gathered by the sync, which were already saved, so saving
                // after the post stores only the new reply.
                ticket.rawComments = null;
                // The status is set to open only in memory; it reaches the database through
                // saveTicket when the post succeeds.
                comment.ticket.status = VMZendeskTicketStatus.VMZendeskTicketStatusOpen;
                VMZendeskAddUserCommentConnection connection = VMZendeskFactory
                        .connectionAddUserComment(ticket.identifier, comment.text, email);
                mapAddConnectionWithObject(connection, comment);

                new VMZendeskTask(connection, delegate).execute();
            }
        });
    }

    /**
     * Synchronized because finish callbacks, which read and remove entries, can run on the task's
     * background thread while requests add entries from the caller's thread.
     */
    private synchronized void mapAddConnectionWithObject(VMZendeskConnection connection, Object object) {
        String key = UUID.randomUUID().toString();
        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put("connection", connection);
        dict.put("object", object);
        objectByConnectionMap.put(key, dict);
    }

    private synchronized void mapRemoveConnection(VMZendeskConnection connection) {
        String key = keyForConnection(connection);
        objectByConnectionMap.remove(key);
    }

    private synchronized Object mapObjectForConnection(VMZendeskConnection connection) {
        String key = keyForConnection(connection);
        return objectByConnectionMap.get(key).get("object");
    }

    /**
     * Linear search comparing connections by reference; returns null when the connection has no
     * entry. Called only from the synchronized helpers.
     */
    private String keyForConnection(VMZendeskConnection connection) {
        for (String key : objectByConnectionMap.keySet()) {
            Map<String, Object> dict = objectByConnectionMap.get(key);
            if (dict.get("connection") == connection) {
                return key;
            }
        }
        return null;
    }

    /**
     * Closed or solved tickets and tickets without a desk identifier are skipped, and the rest are
     * fetched in order on one task. With nothing left, the task still runs over an empty list and
     * reports success: for a single solved ticket, doInBackground returns true without making any
     * request.
     */
    public void updateTickets(List<VMZendeskTicket> ticketsToUpdate
                , VMZendeskResultListener delegate) {
        List<VMZendeskConnection> conns = new ArrayList<VMZendeskConnection>();
        for (VMZendeskTicket ticket : ticketsToUpdate) {
            if ((ticket.status != VMZendeskTicketStatus.VMZendeskTicketStatusClosed)&&
                    (ticket.status != VMZendeskTicketStatus.VMZendeskTicketStatusSolved)
                && ticket.identifier !=null) {
                VMZendeskUserCommentsConnection connection = VMZendeskFactory
                        .connectionUserCommentsWithTicketId(
                                ticket.identifier, email);
                mapAddConnectionWithObject(connection, ticket);
                conns.add(connection);
            }
        }
        new VMZendeskTask(conns, delegate).execute();
    }

    /**
     * Every save gives the ticket a fresh uuid and timestamp. A ticket with id 0 is created and
     * refreshed to get its generated id; otherwise it is updated. Each rawComments entry is
     * inserted as a new row, its position following the ticket's stored comments. rawComments
     * must not be null.
     */
    private void saveTicket(VMZendeskTicket ticket) {
        if (ticket != null) {
            try {
                VMZendeskTicketDao ticketDao = databaseHelper.getVmZendeskTicketDao();
                VMZendeskCommentDao commentDao = databaseHelper.getVmZendeskCommentDao();
                Profile profile = databaseHelper.getCurrentProfile();

                ticket.uuid = UUID.randomUUID().toString();
                ticket.modificationDate = new Date(System.currentTimeMillis());
                ticket.profile = profile;
                if (ticket.id != 0) {
                    ticketDao.update(ticket);
                } else {
                    ticketDao.create(ticket);
                    ticketDao.refresh(ticket);
                }

                // With 3 stored comments and 2 raw ones, the new rows get positions 3 and 4.
                int storedComments = ticket.comments.size();
                for (int i = 0; i < ticket.rawComments.size(); i++) {
                    VMZendeskComment comment = ticket.rawComments.get(i);
                    comment.uuid = UUID.randomUUID().toString();
                    comment.position = storedComments + i;
                    comment.modificationDate = new Date();
                    comment.ticket = ticket;
                    comment.profile = profile;
                    commentDao.create(comment);
                }
            } catch (SQLException e) {
                Log.e(TAG, "Unable to get dao", e);
            }

        }
    }

    @Override
    public void zendeskAddUserTicketConnectionDidFinishWith(
            VMZendeskAddUserTicketConnection connection, String ticketId) {
        // The local ticket registered in addTicketWithSubjectAndDescription receives the desk's
        // id, joins the in-memory list and is saved together with its description comment.
        VMZendeskTicket ticket = (VMZendeskTicket) mapObjectForConnection(connection);
        ticket.identifier = ticketId;
        tickets.add(ticket);
        saveTicket(ticket);

        mapRemoveConnection(connection);
    }

    @Override
    public void zendeskUserCommentsConnectionDidFinishWith(
            VMZendeskUserCommentsConnection connection, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // The status id is used as an index into the enum's declared order; a missing field
            // gives index 0.
            VMZendeskTicketStatus statusNumber = VMZendeskTicketStatus.values()[obj.optInt("status_id")];
            JSONArray comments = obj.getJSONArray("comments");
            VMZendeskTicket ticket = (VMZendeskTicket) mapObjectForConnection(connection);
            ticket.rawComments = new ArrayList<VMZendeskComment>();
            boolean isChanged = false;
            // Only comments past the stored count are taken: with 3 stored and 5 on the desk,
            // indexes 3 and 4 become new raw comments. Comments by the author of the desk's first
            // comment are marked as the user's own.
            if (comments.length() > ticket.comments.size()) {
                isChanged = true;
                long authorId = comments.getJSONObject(0).getLong("author_id");
                for (int i = ticket.comments.size(); i < comments.length(); i++) {
                    JSONObject commentJson = comments.getJSONObject(i);
                    VMZendeskComment comment = new VMZendeskComment();
                    comment.text = commentJson.getString("value");
                    comment.isMy = authorId == commentJson.getLong("author_id");
                    comment.ticket = ticket;
                    ticket.rawComments.add(comment);
                }
            }
            if (statusNumber != ticket.status) {
                isChanged = true;
                ticket.status = statusNumber;
            }
            // Nothing is written unless new comments arrived or the status changed.
            if (isChanged) {
                saveTicket(ticket);
            }

            mapRemoveConnection(connection);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse", e);
        }
    }

    @Override
    public void zendeskConnectionDidFailWithError(VMZendeskConnection connection, String error) {
    }

    /**
     * Encodes the user name and password as name:password in UTF-8 Base64 without line breaks, for
     * a Basic Authorization header; an empty string comes back if the encoding is unsupported.
     */
    public static String encodeCredentials(Credentials creds){
        String sauthorization = "";
        try {
            sauthorization = Base64.encodeToString((creds.getUserPrincipal().getName() + ":" + creds.getPassword()).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
        }
        return sauthorization;
    }

    @Override
    public void zendeskAddUserCommentConnectionDidFinishWith(
            int code, VMZendeskAddUserCommentConnection connection) {
        VMZendeskComment comment = (VMZendeskComment)
                mapObjectForConnection(connection);
        // Only a 200 answer stores the reply; the map entry is dropped either way.
        if (code == 200) {
            // addCommentWithText sets rawComments to null before posting, so the list is rebuilt
            // here holding just this reply.
            if(comment.ticket.rawComments == null){
                comment.ticket.rawComments =
                        new ArrayList<VMZendeskComment>();
            }
            comment.ticket.rawComments.add(comment);
            saveTicket(comment.ticket);
        }

        mapRemoveConnection(connection);
    }

    /**
     * Runs one or more connections in order on a background thread and reports to an optional
     * listener on the main thread.
     */
    private class VMZendeskTask extends AsyncTask<Void, Integer, Boolean> {
        private List<VMZendeskConnection> connections;
        private VMZendeskResultListener listener;

        public VMZendeskTask(VMZendeskConnection connection, VMZendeskResultListener listener) {
            connections = new ArrayList<VMZendeskConnection>();
            connections.add(connection);
            this.listener = listener;
        }

        public VMZendeskTask(List<VMZendeskConnection> connections, VMZendeskResultListener listener) {
            this.connections = connections;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onBegin();
            }
        }

        @Override
        protected Boolean doInBackground(Void ... params) {
            boolean result = true;
            for (VMZendeskConnection conn : connections) {
                // Once a connection fails, the later ones are not executed, because execute is
                // only called while the result is still true.
                if (result && (conn.execute(VMZendesk.this))) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                // onFinish always comes before onSuccess or onFail.
                listener.onFinish();
                if (result) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        }
    }

    /**
     * Empty defaults, so each caller overrides only the callbacks it needs.
     */
    public static class VMZendeskResultListener {
        public void onBegin() {
        }

        public void onFinish() {
        }

        public void onSuccess() {
        }

        public void onFail() {
        }
    }
}
