/*
 * Creates a support ticket on the server. The constructor stores the ticket settings, and execute
 * builds a nested XML body from them. It POSTs that body to the server's tickets.xml path with a
 * Basic Authorization header, then passes the response code and Location header to proccessResult.
 * On a 201 response the ticket id is cut from the Location URL, the delegate given to execute
 * receives it, and execute returns true. Any other code, or an IOException, makes execute return
 * false.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.auth.Credentials;

public class VMZendeskAddUserTicketConnection extends VMZendeskUserConnection {
    
    private static final String TAG = VMZendeskAddUserTicketConnection.class.getSimpleName();
    
    /**
     * Success callback. ticketId is null when the Location header is missing or does not have the
     * /<id>.xml shape at its end.
     */
    public interface VMZendeskAddUserTicketConnectionDelegate extends VMZendeskConnectionDelegate {
        public void zendeskAddUserTicketConnectionDidFinishWith(VMZendeskAddUserTicketConnection connection, String ticketId);
    }
    
    private String server;
    private String subject;
    private String description;
    private String tag;
    private int priority;
    private String groupId;
    private String user;
    private String email;
    
    /**
     * Stores the request settings; credential goes into the inherited field that execute later
     * encodes into the Authorization header.
     */
    public VMZendeskAddUserTicketConnection(Credentials credential, String server, String subject, String description, String tag, int priority, String groupId, String user, String email, VMZendeskAddUserTicketConnectionDelegate delegate) {
        // super
        this.credential = credential;
        // configuration
        this.server = server;
        this.subject = subject;
        this.description = description;
        this.tag = tag;
        this.priority = priority;
        this.groupId = groupId;
        this.user = user;
        this.email = email;
    }


    @Override
    public boolean execute(VMZendeskConnectionDelegate delegate) {
        boolean result = false;
        // construct params map
       
        Map<String, String> ticketFieldsMap = new HashMap<String, String>();
        ticketFieldsMap.put(VMZendeskConnectionSubjectKey, subject);
        ticketFieldsMap.put(VMZendeskConnectionDescriptionKey, description);
        // Email is always put, even when null. The XML builder drops null values, so a null email
        // sends no requester_email element.
        ticketFieldsMap.put(VMZendeskConnectionRequesterEmailKey, email);
        // Priority is sent as decimal text, so 2 becomes <priority_id>2</priority_id>.
        ticketFieldsMap.put(VMZendeskConnectionPriorityIdKey, String.valueOf(priority));
        // Optional fields are added only when non-empty, so an empty user, tag or groupId sends no
        // element at all rather than an empty one.
        if(user != null && user.length() > 0) {
            ticketFieldsMap.put(VMZendeskConnectionRequesterNameKey, user);
        }
        if(tag != null && tag.length() > 0) {
            ticketFieldsMap.put(VMZendeskConnectionSetTagsKey, tag);
        }
        if(groupId != null && groupId.length() > 0) {
            ticketFieldsMap.put(VMZendeskConnectionGroupIdKey, groupId);
        }
        
        // Wrapping the fields under the ticket key nests them, giving
        // <ticket><subject>…</subject>…</ticket>. Field order follows HashMap iteration and is not
        // fixed.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put(VMZendeskConnectionTicketKey, ticketFieldsMap);
        // generate params xml
        String xml       = this.xmlRepresentationOfObject(paramsMap);
        // generate url string
        String urlPath = String.format("%1$s/tickets.xml", this.server);
        try {
        		// create connection
            HttpURLConnection conn = this.createConnection(urlPath, this.email);
            conn.setRequestProperty("Authorization", "Basic " + VMZendesk.encodeCredentials(this.credential));
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestProperty("Content-Length", ""+xml.getBytes("UTF-8").length);
            conn.connect();
            BufferedOutputStream os = null;
            try {
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(xml.getBytes());
                os.flush();
                // The response code and Location header are read before the finally block closes
                // the stream and disconnects.
                int code = conn.getResponseCode();
                String loc = conn.getHeaderField("Location");
            
                // success proccess results
                result = this.proccessResult(loc, code, delegate);
            
                Log.v("result:", "" + loc);
            } finally {
                // close stream and connection
                try {
                    // The nested finally makes disconnect run even when closing the stream throws.
                    if (os != null) {
                        os.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
        } catch (IOException e) {
            // Network failures are only logged: result stays false and the delegate gets no
            // callback from this method.
            Log.e(TAG, "Unable to process request", e);
        }
        
        return result;
    } 

    /**
     * Only 201 counts as success; any other code returns false without a delegate callback. The
     * result argument holds the Location header value.
     */
    private boolean proccessResult(String result, int code, VMZendeskConnectionDelegate delegate) {
        boolean finished = false;
        if (code == 201) {
            String ticketId = null;
            // get ticket id
            if (result != null && result.trim().length() > 0) {
                // define format
                MessageFormat format = new MessageFormat("/{0}.xml");
                try {
                    int idx = result.lastIndexOf("/");
                    if(idx > 0){
                        String res1 = result.substring(idx, result.length());
                        Object[] vals = format.parse(res1);
                        if (vals != null && vals.length > 0 && vals[0] != null) {
                            ticketId = vals[0].toString();
                        }
                    }
                } catch (ParseException e) {
                    Log.e(TAG, "Unable to parse uri", e);
                } catch (Exception e) {
                    // Any other failure while parsing is logged the same way and leaves ticketId
                    // null.
                    Log.e(TAG, "Unable to parse uri", e);
                }
            }
            
            // notify the delegate, the ticket id may be null
            if (delegate != null && delegate instanceof VMZendeskAddUserTicketConnectionDelegate) {
                ((VMZendeskAddUserTicketConnectionDelegate) delegate).zendeskAddUserTicketConnectionDidFinishWith(this, ticketId);
            }
            finished = true;
        }
        return finished;
    }
}
