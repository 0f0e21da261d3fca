/*
 * Stand-in for Twitter's API (api.twitter.com over http; StubServer.start points twitter4j at it
 * through its twitter4j.* system properties). Sign-in is a plain stand-in that grants:
 *   POST /oauth/request_token -> oauth_token, oauth_token_secret, oauth_callback_confirmed
 *   GET  /oauth/authorize or /oauth/authenticate?oauth_token= -> granted at once: 302 to the
 *        callback with oauth_token and oauth_verifier, or a page showing the PIN without callback
 *   POST /oauth/access_token (request token + verifier) -> oauth_token, oauth_token_secret,
 *        user_id, screen_name
 *   POST /1.1/statuses/update.json (access token) -> the kept status as JSON; the same text
 *        twice answers 403 "Status is a duplicate."; an unknown token 401.
 */
package com.soldaria.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Twitter {

    private static final long USER_ID = 1190547391L;
    private static final String SCREEN_NAME = "caloriecounter_user";
    private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** Request token -> {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final List<String> statuses = new ArrayList<String>();
    private long lastStatusId = 281474976710656L;

    synchronized List<String> statuses() {
        return new ArrayList<String>(statuses);
    }

    synchronized void handle(StubServer.Request request) throws IOException {
        // oauth_* parameters come in the Authorization header or in the form.
        Map<String, String> oauth = new HashMap<String, String>(request.params);
        oauth.putAll(authorization(request));
        String path = request.path;
        if (path.equals("/oauth/request_token") && request.method.equals("POST")) {
            String token = newToken();
            String secret = newToken();
            requestTokens.put(token, new String[]{secret, oauth.get("oauth_callback"), null});
            send(request, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
            String token = request.param("oauth_token");
            String[] pending = token == null ? null : requestTokens.get(token);
            if (pending == null) {
                send(request, 401, "text/html", "<html><body>Invalid request token.</body></html>");
                return;
            }
            pending[2] = String.valueOf(1000000 + Math.abs(token.hashCode() % 9000000));
            String callback = pending[1];
            if (callback != null && !callback.equals("oob")) {
                request.exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + token + "&oauth_verifier=" + pending[2]);
                send(request, 302, "text/html", "<html><body>Redirecting.</body></html>");
            } else {
                send(request, 200, "text/html", "<html><body><p>You have been signed in. PIN: <code id=\"oauth_pin\">"
                        + pending[2] + "</code></p></body></html>");
            }
        } else if (path.equals("/oauth/access_token") && request.method.equals("POST")) {
            String token = oauth.get("oauth_token");
            String[] pending = token == null ? null : requestTokens.get(token);
            String verifier = oauth.get("oauth_verifier");
            if (pending == null || pending[2] == null || !pending[2].equals(verifier)) {
                send(request, 401, "text/plain", "Invalid request token or verifier");
                return;
            }
            requestTokens.remove(token);
            String accessToken = USER_ID + "-" + newToken();
            String accessSecret = newToken();
            accessTokens.put(accessToken, accessSecret);
            send(request, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + accessSecret
                    + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
        } else if (path.equals("/1.1/statuses/update.json") && request.method.equals("POST")) {
            String token = oauth.get("oauth_token");
            String status = request.param("status");
            if (token == null || !accessTokens.containsKey(token)) {
                send(request, 401, "application/json", "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
            } else if (status == null || status.trim().length() == 0) {
                send(request, 403, "application/json", "{\"errors\":[{\"message\":\"Missing required parameter: status.\",\"code\":38}]}");
            } else if (statuses.contains(status)) {
                send(request, 403, "application/json", "{\"errors\":[{\"message\":\"Status is a duplicate.\",\"code\":187}]}");
            } else {
                statuses.add(status);
                send(request, 200, "application/json; charset=utf-8", statusJson(status));
            }
        } else {
            send(request, 404, "application/json", "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}");
        }
    }

    private String statusJson(String text) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        long id = ++lastStatusId;
        try {
            JSONObject user = new JSONObject().put("id", USER_ID).put("id_str", String.valueOf(USER_ID))
                    .put("name", "Calorie Counter User").put("screen_name", SCREEN_NAME).put("created_at", now)
                    .put("statuses_count", statuses.size());
            return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
                    .put("created_at", now).put("source", "web").put("truncated", false)
                    .put("favorited", false).put("retweeted", false).put("retweet_count", 0)
                    .put("user", user).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The oauth_* parameters of the Authorization header (OAuth k="v", ...), decoded. */
    private static Map<String, String> authorization(StubServer.Request request) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        String header = request.exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher matcher = AUTH_PARAM.matcher(header);
            while (matcher.find()) {
                result.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
            }
        }
        return result;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void send(StubServer.Request request, int code, String type, String body) throws IOException {
        StubServer.send(request.exchange, code, type, body);
    }
}
