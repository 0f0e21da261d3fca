/*
 * Stand-in for the help desk at support.example (the server of strings zdServerFormat/zdDesk),
 * kept in memory. Basic authorization is required (401 without).
 *   POST /tickets.xml <ticket><subject/><description/><requester_email/>...</ticket>
 *        -> 201, Location: http://support.example/tickets/<id>.xml; the description is comment 1.
 *   PUT  /tickets/<id>.xml <comment><value/>...</comment> -> 200 (404 for an unknown ticket).
 *   GET or POST /tickets/<id>.json -> {"status_id":n,"comments":[{"author_id":..,"value":..},..]}
 * A reply of the help desk's agent is given by tests through StubServer.helpDeskReply.
 */
package com.soldaria.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Tickets, comments and user ids are kept only in memory and are lost when this server stops, and
 * an agent's reply appears only when a test calls reply, never on its own.
 */
class HelpDesk {

    private static final long AGENT_ID = 1;
    private static final int STATUS_NEW = 0;
    private static final int STATUS_OPEN = 1;

    private static final Pattern TICKET = Pattern.compile("/tickets/(\\d+)\\.(xml|json)");

    private static class Ticket {
        int status = STATUS_NEW;
        long requesterId;
        final List<Long> authors = new ArrayList<Long>();
        final List<String> comments = new ArrayList<String>();

        void add(long authorId, String value) {
            authors.add(authorId);
            comments.add(value);
        }
    }

    private final Map<String, Ticket> tickets = new HashMap<String, Ticket>();
    private final Map<String, Long> users = new HashMap<String, Long>();
    private int lastTicket = 1000;

    synchronized List<String> comments(String ticketId) {
        Ticket ticket = tickets.get(ticketId);
        return ticket == null ? null : new ArrayList<String>(ticket.comments);
    }

    synchronized void reply(String ticketId, String text) {
        Ticket ticket = tickets.get(ticketId);
        if (ticket == null) {
            throw new IllegalArgumentException("no ticket " + ticketId);
        }
        ticket.add(AGENT_ID, text);
        ticket.status = STATUS_OPEN;
    }

    synchronized void handle(StubServer.Request request) throws IOException {
        String auth = request.exchange.getRequestHeaders().getFirst("Authorization");
        // Only the Basic scheme is checked: any user name and password are accepted, while the
        // help desk answers 401 for wrong credentials.
        if (auth == null || !auth.startsWith("Basic ")) {
            StubServer.send(request.exchange, 401, "text/plain", "Authorization required");
            return;
        }
        Matcher matcher = TICKET.matcher(request.path);
        if (request.path.equals("/tickets.xml") && request.method.equals("POST")) {
            Document xml = parse(request.body);
            String email = text(xml, "requester_email");
            String description = text(xml, "description");
            if (xml == null || email == null || description == null || text(xml, "subject") == null) {
                StubServer.send(request.exchange, 422, "application/xml", "<errors><error>Invalid ticket</error></errors>");
                return;
            }
            Long userId = users.get(email);
            if (userId == null) {
                userId = 5000L + users.size();
                users.put(email, userId);
            }
            Ticket ticket = new Ticket();
            ticket.requesterId = userId;
            ticket.add(userId, description);
            String id = String.valueOf(++lastTicket);
            tickets.put(id, ticket);
            request.exchange.getResponseHeaders().set("Location", "http://support.example/tickets/" + id + ".xml");
            StubServer.send(request.exchange, 201, "application/xml", "");
        } else if (matcher.matches() && tickets.containsKey(matcher.group(1))) {
            Ticket ticket = tickets.get(matcher.group(1));
            if (matcher.group(2).equals("xml") && request.method.equals("PUT")) {
                String value = text(parse(request.body), "value");
                if (value == null) {
                    StubServer.send(request.exchange, 422, "application/xml", "<errors><error>Invalid comment</error></errors>");
                    return;
                }
                ticket.add(ticket.requesterId, value);
                StubServer.send(request.exchange, 200, "application/xml", "");
            } else if (matcher.group(2).equals("json")) {
                try {
                    JSONArray comments = new JSONArray();
                    for (int i = 0; i < ticket.comments.size(); i++) {
                        comments.put(new JSONObject().put("author_id", ticket.authors.get(i))
                                .put("value", ticket.comments.get(i)).put("is_public", true));
                    }
                    StubServer.send(request.exchange, 200, "application/json; charset=utf-8", new JSONObject()
                            .put("nice_id", Long.parseLong(matcher.group(1)))
                            .put("status_id", ticket.status)
                            .put("requester_id", ticket.requesterId)
                            .put("comments", comments).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                StubServer.send(request.exchange, 405, "text/plain", "method not allowed");
            }
        } else {
            StubServer.send(request.exchange, 404, "text/plain", "not found");
        }
    }

    private static Document parse(byte[] body) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Document xml, String tag) {
        if (xml == null) {
            return null;
        }
        NodeList nodes = xml.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
