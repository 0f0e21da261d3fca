/*
 * Base for the support-server requests. It holds the credential shared by subclasses, the XML
 * element names used in request bodies, and two helpers. Subclasses implement execute, typically
 * by opening a request through createConnection and serializing a map of fields with
 * xmlRepresentationOfObject. The nested delegate interface declares the error callback that
 * subclass delegates extend.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.auth.Credentials;

public abstract class VMZendeskConnection {
    
    /*============================================================================================*/
    // Mark: - Interface
    /*============================================================================================*/
    public interface VMZendeskConnectionDelegate {
        public void zendeskConnectionDidFailWithError(VMZendeskConnection connection, String error);
    }
    
    /*============================================================================================*/
    // Mark: - Constants
    /*============================================================================================*/
    public static final String VMZendeskConnectionTicketKey = "ticket";
    public static final String VMZendeskConnectionSubjectKey = "subject";
    public static final String VMZendeskConnectionDescriptionKey = "description";
    
    public static final String VMZendeskConnectionPriorityIdKey = "priority_id";
    
    public static final String VMZendeskConnectionRequesterNameKey = "requester_name";
    public static final String VMZendeskConnectionRequesterEmailKey = "requester_email";
    public static final String VMZendeskConnectionCreatedAtKey = "created_at";
    public static final String VMZendeskConnectionSetTagsKey = "set_tags";
    public static final String VMZendeskConnectionGroupIdKey = "group_id";
    
    public static final String VMZendeskConnectionStatusIdKey = "status_id";
    
    public static final String VMZendeskConnectionAuthorIdKey = "author_id";
    
    public static final String VMZendeskConnectionCommentKey = "comment";
    public static final String VMZendeskConnectionCommentsKey = "comments";
    public static final String VMZendeskConnectionIsPublicKey = "is_public";
    
    public static final String VMZendeskConnectionValueKey = "value";
    
    /*============================================================================================*/
    // Mark: - Ivars
    /*============================================================================================*/
    Credentials credential;

    /*============================================================================================*/
    // Mark: - Public
    /*============================================================================================*/
    public abstract boolean execute(VMZendeskConnectionDelegate delegate);
  
    /*============================================================================================*/
    // Mark: - Internal
    /*============================================================================================*/
    public HttpURLConnection createConnection(String url) throws IOException {
        // Every connection is prepared as a POST with output and input enabled and a 15-second
        // connect limit. Request properties only take effect before connect, so callers add their
        // headers between this call and connecting.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The User-Agent is the platform's http.agent system property with AndroidClient appended.
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " AndroidClient");
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setConnectTimeout(15000);
        return conn;
    }
    
    /**
     * Serializes a String, or a Map with String keys whose values are Strings or further such
     * maps, to XML text. Any other value, including null, returns null so the caller leaves it
     * out. For example, {ticket={subject=A<B}} becomes <ticket><subject>A&lt;B</subject></ticket>.
     */
    @SuppressWarnings("unchecked")
    public String xmlRepresentationOfObject(Object object) {
        String result = null;
        // xml representation for string is the string with markup characters escaped
        if (object instanceof String) {
            // The ampersand must be replaced first; otherwise the & in &lt; and &gt; would be
            // escaped a second time.
            result = ((String) object).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        } else if (object instanceof Map<?, ?>) {
            // The cast only lets get be called with each key; entries whose key is not a String
            // are skipped below.
            Map<Object, Object> map = (Map<Object, Object>) object;
            StringBuilder value = new StringBuilder();
            // Element order in the output follows the map's own iteration order.
            for (Object key : map.keySet()) {
                if (key instanceof String) {
                    String valueXml = this.xmlRepresentationOfObject(map.get(key));
                    // A null child means the value has no XML form, so the whole element is left
                    // out instead of being written empty.
                    if (valueXml != null) {
                        // generate tag
                        value.append(String.format("<%1$s>%2$s</%3$s>", key, valueXml, key));
                    }
                }
            }
            // An empty map yields an empty string, not null, so its parent element is still
            // written, as in <ticket></ticket>.
            result = value.toString();
        }
        // return string
        return result;
    }
}
