/*
 * Adds a createConnection form that takes an email and returns the parent's prepared POST
 * connection; the ticket request opens its connection through this form.
 */
package com.soldaria.caloriecounter.ui.more.livesupport.zenddesk;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class VMZendeskUserConnection extends VMZendeskConnection {
    
    public HttpURLConnection createConnection(String url, String email) throws IOException {
        HttpURLConnection conn = super.createConnection(url);
        
        return conn;
    }
}
