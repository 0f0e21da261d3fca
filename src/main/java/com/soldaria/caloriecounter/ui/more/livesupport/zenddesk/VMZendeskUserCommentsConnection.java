/*
 * Fetches one ticket from the server given at construction. execute builds the ticket URL, opens
 * it through the inherited createConnection, and sends a GET with a Basic Authorization header
 * that VMZendesk.encodeCredentials builds from the credential. A 200 reply hands the whole body to
 * the delegate's specific callback. Any other status, or an IOException, goes to the generic
 * failure callback. true is returned only after a 200 body has been read to its end.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import android.util.Log;

import com.soldaria.caloriecounter.util.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.auth.Credentials;

/**
 * Reads one ticket's status and comments by GETting the ticket's .json URL with Basic
 * authentication, and hands the JSON body to the delegate.
 */
public class VMZendeskUserCommentsConnection extends VMZendeskUserConnection {
    private static final String TAG = VMZendeskUserCommentsConnection.class.getSimpleName();

    public interface VMZendeskUserCommentsConnectionDelegate
            extends VMZendeskConnection.VMZendeskConnectionDelegate {
        void zendeskUserCommentsConnectionDidFinishWith(VMZendeskUserCommentsConnection connection,
                                                        String jsonBody);
    }

    private String tickedId;
    private String email;
    private String server;

    public VMZendeskUserCommentsConnection(Credentials credential, String server, String tickedId, String email) {
        super();
        this.credential = credential;
        this.server = server;
        this.tickedId = tickedId;
        this.email = email;
    }

    @Override
    public boolean execute(VMZendeskConnection.VMZendeskConnectionDelegate delegate) {
        // With server "S" and ticket "42" the path is "S/tickets/42.json", so a server value
        // ending in a slash yields a double slash.
        String urlPath = String.format("%1$s/tickets/%2$s.json", server, tickedId);
        try {
            HttpURLConnection conn = createConnection(urlPath, email);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setRequestProperty("Authorization", "Basic " + VMZendesk.encodeCredentials(credential));
            int code = conn.getResponseCode();
            // Every status other than 200 is a failure, including other 2xx codes. The connection
            // is closed before the delegate hears "HTTP <code>".
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                if (delegate != null) {
                    delegate.zendeskConnectionDidFailWithError(this, "HTTP " + code);
                }
                return false;
            }
            String body;
            try {
                body = FileUtils.readString(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
            // A delegate that implements only the base interface gets no success call, yet true is
            // still returned. A null delegate also fails this test.
            if (delegate instanceof VMZendeskUserCommentsConnectionDelegate) {
                ((VMZendeskUserCommentsConnectionDelegate) delegate)
                        .zendeskUserCommentsConnectionDidFinishWith(this, body);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Unable to process request", e);
            if (delegate != null) {
                delegate.zendeskConnectionDidFailWithError(this, e.toString());
            }
        }
        return false;
    }
}
