/*
 * Posts one comment to a desk ticket as an XML body in an authenticated PUT request and passes the
 * response code to the delegate. execute builds the body, sends it and reads the code, then
 * notifies the delegate on the same thread through proccessResult before returning the outcome.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.auth.Credentials;

public class VMZendeskAddUserCommentConnection extends VMZendeskUserConnection {
    private static final String TAG = VMZendeskAddUserCommentConnection.class.getSimpleName();

    public interface VMZendeskAddUserCommentConnectionDelegate
            extends VMZendeskConnection.VMZendeskConnectionDelegate {
        void zendeskAddUserCommentConnectionDidFinishWith(int code,
                                                          VMZendeskAddUserCommentConnection connection);
    }

    /**
     * Ticket identifier inserted into the request path.
     */
    private String tickedId;
    private String comment;
    /**
     * Sent as the text "true" or "false" in the is_public field.
     */
    private boolean aPublic;
    private String email;
    private String server;

    public VMZendeskAddUserCommentConnection(Credentials credential, String server,
                                             String tickedId, String comment, boolean isPublic, String email) {
        super();
        this.tickedId = tickedId;
        this.comment = comment;
        aPublic = isPublic;
        // The credential field comes from the superclass and feeds the Basic Authorization header.
        this.credential = credential;
        this.server = server;
        this.email = email;
    }

    @Override
    public boolean execute(VMZendeskConnection.VMZendeskConnectionDelegate delegate) {
        boolean result = false;
        // The body map nests value and is_public under comment, and the inherited
        // xmlRepresentationOfObject turns it into the XML that is sent.
        Map<String, String> commentMap = new HashMap<String, String>();
        commentMap.put("value", comment);
        commentMap.put("is_public", String.valueOf(aPublic));
        Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();
        paramsMap.put("comment", commentMap);
        // For server S and ticket 42 the path is S/tickets/42.xml.
        String urlPath = String.format("%1$s/tickets/%2$s.xml", server, tickedId);
        try {
            String xml = xmlRepresentationOfObject(paramsMap);
            HttpURLConnection conn = createConnection(urlPath);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Authorization", "Basic " + VMZendesk.encodeCredentials(credential));
            conn.setRequestProperty("Content-Type", "application/xml");
            // The length header counts the body's UTF-8 bytes.
            conn.setRequestProperty("Content-Length", "" + xml.getBytes("UTF-8").length);
            try {
                conn.connect();
                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(xml.getBytes());
                os.flush();
                // Reading the code waits for the desk's answer; the delegate is then called from
                // this thread.
                int code = conn.getResponseCode();
                result = proccessResult(code, delegate);
            } finally {
                // Disconnects even when writing or reading throws.
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to process request", e);
        }
        // false when an IOException occurs or the desk answers other than 200.
        return result;
    }

    /**
     * Notifies the delegate only if it implements the add-comment interface. Returns true only
     * when the desk accepted the comment (200).
     */
    private boolean proccessResult(int code, VMZendeskConnection.VMZendeskConnectionDelegate delegate) {
        if (delegate != null && (delegate instanceof VMZendeskAddUserCommentConnectionDelegate)) {
            VMZendeskAddUserCommentConnectionDelegate d = (VMZendeskAddUserCommentConnectionDelegate) delegate;
            d.zendeskAddUserCommentConnectionDidFinishWith(code, this);
        }
        return code == HttpURLConnection.HTTP_OK;
    }
}
