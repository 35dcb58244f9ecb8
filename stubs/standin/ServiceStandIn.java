package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the e-mail marketing web service the app talks to, and for its OAuth sign-in: a
 * small HTTP server (plain JDK httpserver) that keeps every account's data in memory and answers
 * the client's v2 JSON endpoints, the v1 event endpoints (Atom XML), the sign-in page and the
 * token-info endpoint from that state. Bearer tokens are the ones its sign-in issued.
 *
 * What only people outside the app could do is done through endpoints under /standin/: create an
 * account, record a recipient's activity on a sent campaign (open, click, forward, bounce,
 * opt-out), confirm a sender address, and set up library folders, deals and events.
 *
 * Start: java -cp ... standin.ServiceStandIn [--port 8080] [--account user:password[:email[:organisation]]]
 */
public final class ServiceStandIn {

    /**
     * This value is reported to the client as expires_in, but tokens here never expire, because
     * authorize only looks the token up.
     */
    private static final long TOKEN_LIFETIME_SECONDS = 86400;
    private static final int DEFAULT_PAGE = 50;
    private static final String[] EVENT_TYPES = {"EMAIL_OPEN", "EMAIL_CLICK", "EMAIL_FORWARD", "EMAIL_BOUNCE", "EMAIL_UNSUBSCRIBE", "EMAIL_SEND"};

    private final ObjectMapper json = new ObjectMapper();
    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final List<String> requestLog = new ArrayList<String>();
    private boolean available = true;
    private long nextId = 1;

    /** One account of the service and everything it holds. */
    private static final class Account {
        String username;
        String password;
        ObjectNode info;
        final List<ObjectNode> senders = new ArrayList<ObjectNode>();
        final Map<String, ObjectNode> contacts = new LinkedHashMap<String, ObjectNode>();
        final Map<String, ObjectNode> lists = new LinkedHashMap<String, ObjectNode>();
        final Map<String, ObjectNode> campaigns = new LinkedHashMap<String, ObjectNode>();
        final Map<String, List<ObjectNode>> schedules = new HashMap<String, List<ObjectNode>>();
        final List<ObjectNode> activities = new ArrayList<ObjectNode>();
        final List<ObjectNode> testSends = new ArrayList<ObjectNode>();
        final Map<String, ObjectNode> folders = new LinkedHashMap<String, ObjectNode>();
        final Map<String, ObjectNode> files = new LinkedHashMap<String, ObjectNode>();
        final Map<String, byte[]> fileData = new HashMap<String, byte[]>();
        final Map<String, String> uploads = new HashMap<String, String>();
        final Map<String, ObjectNode> deals = new LinkedHashMap<String, ObjectNode>();
        final Map<String, ObjectNode> coupons = new LinkedHashMap<String, ObjectNode>();
        final Map<String, ObjectNode> events = new LinkedHashMap<String, ObjectNode>();
    }

    /** A request as the handlers see it. */
    private static final class Request {
        String method;
        String[] path;
        Map<String, String> query = new LinkedHashMap<String, String>();
        byte[] body;
        String contentType;
        String authorization;
        Account account;

        String segment(int index) {
            return index < path.length ? path[index] : null;
        }
    }

    /** A response: status, type, body and extra headers. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Ends a request with an error reply. */
    private static final class Failure extends RuntimeException {
        final Reply reply;

        Failure(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private ServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Starts a stand-in on the port; 0 takes a free one.
     */
    public static ServiceStandIn start(int port) throws IOException {
        ServiceStandIn standIn = new ServiceStandIn(port);
        standIn.server.start();
        return standIn;
    }

    /** The base that the app's service setting takes, such as "http://127.0.0.1:8080". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While unavailable, the service answers every request but the stand-in's own with 503. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** Each request served so far, as "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requestLog);
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /**
     * Creates an account that can sign in; its own e-mail address is a confirmed sender.
     */
    public synchronized void addAccount(String username, String password, String email, String organizationName) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.info = nodes.objectNode();
        account.info.put("email", email);
        account.info.put("organization_name", organizationName);
        account.info.putArray("addresses");
        ObjectNode sender = nodes.objectNode();
        sender.put("email_address", email);
        sender.put("status", "CONFIRMED");
        account.senders.add(sender);
        accounts.put(username, account);
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        List<String[]> newAccounts = new ArrayList<String[]>();
        for (int i = 0; i < args.length - 1; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--account".equals(args[i])) {
                newAccounts.add(args[i + 1].split(":", 4));
            }
        }
        ServiceStandIn standIn = start(port);
        for (String[] a : newAccounts) {
            String email = a.length > 2 ? a[2] : a[0] + "@mailservice.example";
            standIn.addAccount(a[0], a[1], email, a.length > 3 ? a[3] : a[0]);
        }
        System.out.println("Service stand-in on " + standIn.baseUrl());
    }

    // ---------------------------------------------------------------- plumbing

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            synchronized (this) {
                requestLog.add(request.method + " " + exchange.getRequestURI());
                reply = route(request);
            }
        } catch (Failure f) {
            reply = f.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "server.error", String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        boolean empty = reply.body == null || reply.body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        List<String> segments = new ArrayList<String>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                segments.add(URLDecoder.decode(s, "UTF-8"));
            }
        }
        request.path = segments.toArray(new String[segments.size()]);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            parseForm(rawQuery, request.query);
        }
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        request.body = readAll(exchange.getRequestBody());
        return request;
    }

    /** Keeps the first value of each name. */
    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(name)) {
                into.put(name, value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Reply reply(int status, JsonNode body) {
        try {
            return new Reply(status, "application/json", json.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply noContent() {
        return new Reply(204, null, null);
    }

    /** The service's error form: a JSON array of {error_key, error_message}. */
    private Reply error(int status, String key, String message) {
        ArrayNode errors = nodes.arrayNode();
        ObjectNode error = errors.addObject();
        error.put("error_key", key);
        error.put("error_message", message);
        return reply(status, errors);
    }

    private Failure fail(int status, String key, String message) {
        return new Failure(error(status, key, message));
    }

    private Failure notFound(String what) {
        return fail(404, "http.status.not_found", what + " was not found");
    }

    private JsonNode body(Request request) {
        try {
            return json.readTree(request.body);
        } catch (IOException e) {
            throw fail(400, "http.status.bad_request", "The body is not JSON: " + e.getMessage());
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static String now() {
        return format(new Date());
    }

    /** Reads the service's date forms; null for null. */
    private Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mmZ",
                "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // next form
            }
        }
        throw fail(400, "http.status.bad_request", "Not a date: " + text);
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    /** Results from a collection, a page at a time; the next link carries the query and offset. */
    private ObjectNode page(String path, Map<String, String> query, List<? extends JsonNode> items, int maxLimit) {
        int limit = DEFAULT_PAGE;
        if (query.get("limit") != null) {
            limit = Integer.parseInt(query.get("limit"));
        }
        limit = Math.max(1, Math.min(limit, maxLimit));
        int offset = query.get("next") == null ? 0 : Integer.parseInt(query.get("next"));
        ObjectNode result = nodes.objectNode();
        ArrayNode results = result.putArray("results");
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
            results.add(items.get(i));
        }
        if (offset + limit < items.size()) {
            StringBuilder link = new StringBuilder(path).append("?next=").append(offset + limit);
            link.append("&limit=").append(limit);
            for (Map.Entry<String, String> q : query.entrySet()) {
                if (!q.getKey().equals("next") && !q.getKey().equals("limit") && !q.getKey().equals("api_key")) {
                    link.append('&').append(encode(q.getKey())).append('=').append(encode(q.getValue()));
                }
            }
            result.putObject("meta").putObject("pagination").put("next_link", link.toString());
        }
        return result;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(String[] path, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < path.length; i++) {
            sb.append(i > from ? "/" : "").append(path[i]);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Request r) throws IOException {
        String first = r.segment(0);
        if (!available && !"standin".equals(first)) {
            // setAvailable(false) makes every service path answer 503 while /standin/ stays
            // reachable, which imitates an outage without stopping the server.
            throw fail(503, "http.status.service_unavailable", "The service is down for maintenance");
        }
        if ("oauth2".equals(first)) {
            return oauth(r);
        }
        if ("files".equals(first) && "GET".equals(r.method)) {
            return fileBytes(r);
        }
        if ("standin".equals(first)) {
            return standIn(r);
        }
        if ("ws".equals(first)) {
            r.account = authorize(r);
            return events(r);
        }
        if ("v2".equals(first) || "ss".equals(first)) {
            // Only the presence of an api_key is checked; any non-empty value passes.
            if (r.query.get("api_key") == null || r.query.get("api_key").isEmpty()) {
                throw fail(403, "http.status.forbidden", "An API key is required");
            }
            r.account = authorize(r);
            // Sending happens here rather than on a clock. A due campaign goes out only when its
            // account's next v2 or ss request arrives, and going out means recording EMAIL_SEND
            // activities.
            sendDueCampaigns(r.account);
            if ("ss".equals(first)) {
                return selfServiceLists(r);
            }
            String area = r.segment(1);
            if ("account".equals(area)) {
                return account(r);
            } else if ("contacts".equals(area)) {
                return contacts(r);
            } else if ("lists".equals(area)) {
                return lists(r);
            } else if ("emailmarketing".equals(area)) {
                return campaigns(r);
            } else if ("library".equals(area)) {
                return library(r);
            } else if ("savelocal".equals(area)) {
                return saveLocal(r);
            }
        }
        throw notFound("/" + join(r.path, 0));
    }

    private Account authorize(Request r) {
        String header = r.authorization;
        Account account = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        if (account == null) {
            throw fail(401, "http.status.unauthorized", "A valid access token is required");
        }
        return account;
    }

    // ---------------------------------------------------------------- sign-in

    private Reply oauth(Request r) throws IOException {
        String last = r.path[r.path.length - 1];
        if ("tokeninfo.htm".equals(last) && "POST".equals(r.method)) {
            Map<String, String> form = new HashMap<String, String>();
            parseForm(new String(r.body, StandardCharsets.UTF_8), form);
            Account account = tokens.get(form.get("access_token"));
            ObjectNode info = nodes.objectNode();
            if (account == null) {
                info.put("error", "invalid_token");
                info.put("error_description", "The access token is not known");
            } else {
                info.put("user_name", account.username);
            }
            return reply(200, info);
        }
        if (!"authorize".equals(last)) {
            throw notFound("/" + join(r.path, 0));
        }
        Map<String, String> params = new LinkedHashMap<String, String>(r.query);
        if ("POST".equals(r.method)) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), params);
            if (params.containsKey("cancel")) {
                Reply redirect = new Reply(302, null, null);
                redirect.headers.put("Location", params.get("redirect_uri") + "#error=access_denied&error_description=Cancelled");
                return redirect;
            }
            Account account = accounts.get(params.get("username"));
            if (account != null && account.password.equals(params.get("password"))) {
                // Every successful sign-in adds a new random token, and the account's earlier
                // tokens stay valid until stop.
                String token = UUID.randomUUID().toString();
                tokens.put(token, account);
                Reply redirect = new Reply(302, null, null);
                redirect.headers.put("Location", params.get("redirect_uri") + "#access_token=" + token
                        + "&token_type=Bearer&expires_in=" + TOKEN_LIFETIME_SECONDS);
                return redirect;
            }
            return signInPage(params, "The user name or password is not right.");
        }
        return signInPage(params, null);
    }

    private Reply signInPage(Map<String, String> params, String error) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Sign in</title></head><body>"
                + "<h1>Sign in</h1>");
        if (error != null) {
            page.append("<p style=\"color:#c62828\">").append(error).append("</p>");
        }
        page.append("<form method=\"post\" action=\"/oauth2/oauth/siteowner/authorize\">");
        for (String hidden : new String[]{"response_type", "client_id", "redirect_uri"}) {
            String value = params.get(hidden) == null ? "" : params.get(hidden).replace("\"", "&quot;");
            page.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"").append(value).append("\">");
        }
        page.append("<p><label>User name <input name=\"username\"></label></p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button> <button type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button></p>"
                + "</form></body></html>");
        return new Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- stand-in only

    private Reply standIn(Request r) {
        if (!"POST".equals(r.method)) {
            throw notFound("/" + join(r.path, 0));
        }
        String what = r.segment(1);
        JsonNode body = body(r);
        if ("accounts".equals(what)) {
            if (accounts.containsKey(text(body, "username"))) {
                throw fail(409, "http.status.conflict", "The user name is taken");
            }
            addAccount(text(body, "username"), text(body, "password"), text(body, "email"), text(body, "organization_name"));
            if (!body.path("confirmed").asBoolean(true)) {
                // A new sign-up whose own address still waits for its confirmation e-mail.
                accounts.get(text(body, "username")).senders.get(0).put("status", "UNCONFIRMED");
            }
            return noContent();
        }
        Account account = accounts.get(text(body, "username"));
        if (account == null) {
            throw notFound("The account");
        }
        if ("activities".equals(what)) {
            return reply(201, recordActivity(account, body));
        } else if ("senders".equals(what)) {
            for (ObjectNode sender : account.senders) {
                if (sender.get("email_address").asText().equalsIgnoreCase(text(body, "email_address"))) {
                    sender.put("status", "CONFIRMED");
                    return reply(200, sender);
                }
            }
            throw notFound("The sender address");
        } else if ("folders".equals(what)) {
            return reply(201, addFolder(account, text(body, "name"), text(body, "parent_id")));
        } else if ("deals".equals(what)) {
            ObjectNode deal = nodes.objectNode();
            deal.put("id", newId());
            deal.put("name", text(body, "name"));
            deal.put("status", "ACTIVE");
            account.deals.put(deal.get("id").asText(), deal);
            for (JsonNode code : body.path("coupon_codes")) {
                ObjectNode coupon = nodes.objectNode();
                coupon.put("code", code.asText());
                coupon.put("deal_id", deal.get("id").asText());
                coupon.put("redeemed", false);
                coupon.put("revenue", 0f);
                account.coupons.put(code.asText(), coupon);
            }
            return reply(201, deal);
        } else if ("events".equals(what)) {
            ObjectNode event = nodes.objectNode();
            event.put("id", newId());
            event.put("name", text(body, "name"));
            ArrayNode registrants = event.putArray("registrants");
            for (JsonNode person : body.path("registrants")) {
                ObjectNode registrant = registrants.addObject();
                registrant.put("id", newId());
                registrant.put("ticket_id", newId());
                registrant.put("first_name", text(person, "first_name"));
                registrant.put("last_name", text(person, "last_name"));
                registrant.put("email", text(person, "email"));
                registrant.put("attendance", "UNKNOWN");
            }
            account.events.put(event.get("id").asText(), event);
            return reply(201, event);
        }
        throw notFound("/" + join(r.path, 0));
    }

    /**
     * What a recipient did with a sent campaign. Only contacts the campaign was sent to can act on
     * it; an opt-out also opts the contact out.
     */
    private ObjectNode recordActivity(Account account, JsonNode body) {
        ObjectNode campaign = account.campaigns.get(text(body, "campaign_id"));
        if (campaign == null) {
            throw notFound("The campaign");
        }
        String type = text(body, "activity_type");
        if (!Arrays.asList(EVENT_TYPES).contains(type) || "EMAIL_SEND".equals(type)) {
            throw fail(400, "http.status.bad_request", "Unknown activity type " + type);
        }
        ObjectNode send = null;
        for (ObjectNode activity : account.activities) {
            if ("EMAIL_SEND".equals(text(activity, "activity_type")) && campaign.get("id").asText().equals(text(activity, "campaign_id"))
                    && text(activity, "email_address").equalsIgnoreCase(text(body, "email_address"))) {
                send = activity;
            }
        }
        if (send == null) {
            throw fail(400, "http.status.bad_request", "The campaign was not sent to " + text(body, "email_address"));
        }
        ObjectNode activity = newActivity(type, campaign.get("id").asText(), text(send, "contact_id"), text(send, "email_address"), new Date());
        if ("EMAIL_CLICK".equals(type)) {
            String url = text(body, "link_url");
            activity.put("link_url", url);
            activity.put("link_id", linkId(account, campaign.get("id").asText(), url));
        } else if ("EMAIL_BOUNCE".equals(type)) {
            // The bounce description is always "Non-existent address" and the message is empty,
            // whatever code is given. Without a code, "B" is used.
            activity.put("bounce_code", body.hasNonNull("bounce_code") ? text(body, "bounce_code") : "B");
            activity.put("bounce_description", "Non-existent address");
            activity.put("bounce_message", "");
        } else if ("EMAIL_UNSUBSCRIBE".equals(type)) {
            activity.put("unsubscribe_reason", body.hasNonNull("reason") ? text(body, "reason") : "");
            ObjectNode contact = account.contacts.get(text(send, "contact_id"));
            if (contact != null) {
                contact.put("status", "OPTOUT");
                contact.put("modified_date", now());
            }
        }
        account.activities.add(activity);
        return activity;
    }

    private ObjectNode newActivity(String type, String campaignId, String contactId, String email, Date date) {
        ObjectNode activity = nodes.objectNode();
        activity.put("activity_type", type);
        activity.put("campaign_id", campaignId);
        activity.put("contact_id", contactId);
        activity.put("email_address", email);
        String dateField = type.equals("EMAIL_OPEN") ? "open_date" : type.equals("EMAIL_CLICK") ? "click_date"
                : type.equals("EMAIL_FORWARD") ? "forward_date" : type.equals("EMAIL_BOUNCE") ? "bounce_date"
                : type.equals("EMAIL_UNSUBSCRIBE") ? "unsubscribe_date" : "send_date";
        activity.put(dateField, format(date));
        return activity;
    }

    /** The id of a link of a campaign: the order in which it was first clicked. */
    private String linkId(Account account, String campaignId, String url) {
        List<String> links = new ArrayList<String>();
        for (ObjectNode activity : account.activities) {
            if ("EMAIL_CLICK".equals(text(activity, "activity_type")) && campaignId.equals(text(activity, "campaign_id"))
                    && !links.contains(text(activity, "link_url"))) {
                links.add(text(activity, "link_url"));
            }
        }
        int index = links.indexOf(url);
        // Link ids are not read from the campaign's content. A link gets the next number the first
        // time it is clicked: clicks on /a, then /b, then /a give ids 1, 2 and 1.
        return String.valueOf(index < 0 ? links.size() + 1 : index + 1);
    }

    // ---------------------------------------------------------------- account

    private Reply account(Request r) {
        Account a = r.account;
        String what = r.segment(2);
        if ("info".equals(what)) {
            if ("PUT".equals(r.method)) {
                JsonNode body = body(r);
                Iterator<Map.Entry<String, JsonNode>> fields = body.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    a.info.set(field.getKey(), field.getValue());
                }
            }
            return reply(200, a.info);
        } else if ("productsinfo".equals(what)) {
            // The product list is the same for every account: email marketing and the library,
            // both OPEN.
            ArrayNode products = nodes.arrayNode();
            for (String type : new String[]{"EMAIL_MARKETING", "MYLIBRARY"}) {
                ObjectNode product = products.addObject();
                product.put("product_type", type);
                product.put("product_status", "OPEN");
                product.put("product_details", "");
            }
            return reply(200, products);
        } else if ("verifiedemailaddresses".equals(what)) {
            if ("POST".equals(r.method)) {
                ArrayNode added = nodes.arrayNode();
                for (JsonNode wanted : body(r)) {
                    String email = text(wanted, "email_address");
                    for (ObjectNode sender : a.senders) {
                        if (sender.get("email_address").asText().equalsIgnoreCase(email)) {
                            throw fail(409, "http.status.email_address.conflict", "The address " + email + " is already known");
                        }
                    }
                    ObjectNode sender = nodes.objectNode();
                    sender.put("email_address", email);
                    sender.put("status", "UNCONFIRMED");
                    a.senders.add(sender);
                    added.add(sender);
                }
                return reply(201, added);
            }
            ArrayNode senders = nodes.arrayNode();
            senders.addAll(a.senders);
            return reply(200, senders);
        }
        throw notFound("/" + join(r.path, 0));
    }

    // ---------------------------------------------------------------- contacts and lists

    private static final String[] CONTACT_FIELDS = {"prefix_name", "first_name", "middle_name", "last_name", "job_title",
            "company_name", "home_phone", "work_phone", "cell_phone", "fax", "confirmed", "addresses", "email_addresses", "lists"};

    private Reply contacts(Request r) {
        Account a = r.account;
        String id = r.segment(2);
        if (id == null) {
            if ("POST".equals(r.method)) {
                return reply(201, createContact(a, body(r)));
            }
            Date since = parseDate(r.query.get("modified_since"));
            String status = r.query.get("status");
            List<ObjectNode> found = new ArrayList<ObjectNode>();
            for (ObjectNode contact : a.contacts.values()) {
                if ((since == null || !parseDate(text(contact, "modified_date")).before(since))
                        && (status == null || status.equals(text(contact, "status")))) {
                    found.add(contact);
                }
            }
            return reply(200, page("v2/contacts", r.query, found, 500));
        }
        ObjectNode contact = a.contacts.get(id);
        if (contact == null) {
            throw notFound("The contact " + id);
        }
        if ("tracking".equals(r.segment(3))) {
            return contactTracking(r, contact);
        }
        if ("PUT".equals(r.method)) {
            JsonNode body = body(r);
            String email = firstEmail(body);
            if (email != null && !email.equalsIgnoreCase(firstEmail(contact)) && findContactByEmail(a, email) != null) {
                throw fail(409, "http.status.email_address.conflict", "Another contact has the address " + email);
            }
            copyContactFields(body, contact);
            contact.put("status", contact.path("lists").size() == 0 ? "REMOVED"
                    : "OPTOUT".equals(text(contact, "status")) ? "OPTOUT" : "ACTIVE");
            contact.put("modified_date", now());
            return reply(200, contact);
        } else if ("DELETE".equals(r.method)) {
            contact.putArray("lists");
            contact.put("status", "REMOVED");
            contact.put("modified_date", now());
            return noContent();
        }
        return reply(200, contact);
    }

    private ObjectNode createContact(Account a, JsonNode body) {
        String email = firstEmail(body);
        if (email == null || !email.contains("@")) {
            throw fail(400, "json.field.email_addresses.value.invalid", "A contact needs a valid e-mail address");
        }
        if (findContactByEmail(a, email) != null) {
            throw fail(409, "http.status.email_address.conflict", "A contact with the address " + email + " exists");
        }
        if (body.path("lists").size() == 0) {
            throw fail(400, "json.field.lists.value.invalid", "A contact must be on at least one list");
        }
        ObjectNode contact = nodes.objectNode();
        contact.put("id", newId());
        copyContactFields(body, contact);
        if (!contact.path("addresses").isArray()) {
            // Like the service, a contact always lists its addresses, even when it has none.
            contact.putArray("addresses");
        }
        contact.put("status", "ACTIVE");
        contact.put("created_date", now());
        contact.put("modified_date", now());
        a.contacts.put(contact.get("id").asText(), contact);
        return contact;
    }

    private void copyContactFields(JsonNode from, ObjectNode to) {
        for (String field : CONTACT_FIELDS) {
            if (from.has(field)) {
                to.set(field, from.get(field));
            }
        }
        for (JsonNode list : to.path("lists")) {
            ((ObjectNode) list).put("status", "ACTIVE");
        }
    }

    private static String firstEmail(JsonNode contact) {
        JsonNode emails = contact.path("email_addresses");
        return emails.size() == 0 ? null : text(emails.get(0), "email_address");
    }

    private static ObjectNode findContactByEmail(Account a, String email) {
        for (ObjectNode contact : a.contacts.values()) {
            if (email.equalsIgnoreCase(firstEmail(contact))) {
                return contact;
            }
        }
        return null;
    }

    private static boolean onList(JsonNode contact, String listId) {
        for (JsonNode list : contact.path("lists")) {
            if (listId.equals(text(list, "id"))) {
                return true;
            }
        }
        return false;
    }

    private Reply contactTracking(Request r, ObjectNode contact) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode activity : r.account.activities) {
            if (contact.get("id").asText().equals(text(activity, "contact_id"))) {
                found.add(activity);
            }
        }
        return tracking(r, "v2/contacts/" + contact.get("id").asText() + "/tracking", found, 4);
    }

    private Reply lists(Request r) {
        Account a = r.account;
        String id = r.segment(2);
        if (id == null) {
            if ("POST".equals(r.method)) {
                JsonNode body = body(r);
                checkListName(a, text(body, "name"), null);
                ObjectNode list = nodes.objectNode();
                list.put("id", newId());
                list.put("name", text(body, "name"));
                list.put("status", body.hasNonNull("status") ? text(body, "status") : "ACTIVE");
                list.put("created_date", now());
                list.put("modified_date", now());
                a.lists.put(list.get("id").asText(), list);
                return reply(201, withCount(a, list));
            }
            Date since = parseDate(r.query.get("modified_since"));
            ArrayNode result = nodes.arrayNode();
            for (ObjectNode list : a.lists.values()) {
                if (since == null || !parseDate(text(list, "modified_date")).before(since)) {
                    result.add(withCount(a, list));
                }
            }
            return reply(200, result);
        }
        ObjectNode list = a.lists.get(id);
        if (list == null) {
            throw notFound("The list " + id);
        }
        if ("contacts".equals(r.segment(3))) {
            List<ObjectNode> members = new ArrayList<ObjectNode>();
            Date since = parseDate(r.query.get("modified_since"));
            for (ObjectNode contact : a.contacts.values()) {
                if (onList(contact, id) && (since == null || !parseDate(text(contact, "modified_date")).before(since))) {
                    members.add(contact);
                }
            }
            return reply(200, page("v2/lists/" + id + "/contacts", r.query, members, 500));
        }
        if ("PUT".equals(r.method)) {
            JsonNode body = body(r);
            checkListName(a, text(body, "name"), id);
            list.put("name", text(body, "name"));
            if (body.hasNonNull("status")) {
                list.put("status", text(body, "status"));
            }
            list.put("modified_date", now());
        } else if ("DELETE".equals(r.method)) {
            a.lists.remove(id);
            for (ObjectNode contact : a.contacts.values()) {
                Iterator<JsonNode> members = contact.path("lists").iterator();
                while (members.hasNext()) {
                    if (id.equals(text(members.next(), "id"))) {
                        members.remove();
                        contact.put("modified_date", now());
                    }
                }
            }
            return noContent();
        }
        return reply(200, withCount(a, list));
    }

    private void checkListName(Account a, String name, String ownId) {
        if (name == null || name.trim().isEmpty()) {
            throw fail(400, "json.field.name.value.invalid", "A list needs a name");
        }
        for (ObjectNode list : a.lists.values()) {
            if (name.equalsIgnoreCase(text(list, "name")) && !list.get("id").asText().equals(ownId)) {
                throw fail(409, "http.status.conflict", "A list named " + name + " exists");
            }
        }
    }

    private ObjectNode withCount(Account a, ObjectNode list) {
        int count = 0;
        for (ObjectNode contact : a.contacts.values()) {
            if (onList(contact, list.get("id").asText()) && !"REMOVED".equals(text(contact, "status"))) {
                count++;
            }
        }
        list.put("contact_count", count);
        return list;
    }

    private Reply selfServiceLists(Request r) {
        ArrayNode result = nodes.arrayNode();
        for (ObjectNode list : r.account.lists.values()) {
            ObjectNode data = result.addObject().putObject("List");
            data.put("listId", Integer.parseInt(list.get("id").asText()));
            data.put("siteOwnerId", r.account.username);
            data.put("listName", text(list, "name"));
            data.put("description", "");
            data.put("type", "CONTACT_LIST");
            data.put("status", text(list, "status"));
            data.put("entries", withCount(r.account, list).get("contact_count").asInt());
        }
        return reply(200, result);
    }

    // ---------------------------------------------------------------- campaigns

    private static final String[] CAMPAIGN_FIELDS = {"name", "subject", "from_name", "from_email", "reply_to_email",
            "email_content", "text_content", "email_content_format", "is_permission_reminder_enabled",
            "permission_reminder_text", "message_footer", "sent_to_contact_lists"};
    private static final Map<String, String> TRACKING_TYPES = new LinkedHashMap<String, String>();

    static {
        TRACKING_TYPES.put("opens", "EMAIL_OPEN");
        TRACKING_TYPES.put("clicks", "EMAIL_CLICK");
        TRACKING_TYPES.put("forwards", "EMAIL_FORWARD");
        TRACKING_TYPES.put("bounces", "EMAIL_BOUNCE");
        TRACKING_TYPES.put("unsubscribes", "EMAIL_UNSUBSCRIBE");
        TRACKING_TYPES.put("sends", "EMAIL_SEND");
    }

    private Reply campaigns(Request r) {
        Account a = r.account;
        if (!"campaigns".equals(r.segment(2))) {
            throw notFound("/" + join(r.path, 0));
        }
        String id = r.segment(3);
        if (id == null) {
            if ("POST".equals(r.method)) {
                JsonNode body = body(r);
                checkCampaignName(a, text(body, "name"), null);
                ObjectNode campaign = nodes.objectNode();
                campaign.put("id", newId());
                campaign.put("status", "DRAFT");
                campaign.put("email_content_format", "HTML");
                campaign.put("template_type", "CUSTOM");
                copyFields(body, campaign, CAMPAIGN_FIELDS);
                campaign.put("permalink_url", baseUrl() + "/campaigns/" + campaign.get("id").asText());
                campaign.put("created_date", now());
                campaign.put("modified_date", now());
                a.campaigns.put(campaign.get("id").asText(), campaign);
                return reply(201, campaign);
            }
            Date since = parseDate(r.query.get("modified_since"));
            String status = r.query.get("status");
            List<ObjectNode> items = new ArrayList<ObjectNode>();
            for (ObjectNode campaign : a.campaigns.values()) {
                if ((status == null || status.equals(text(campaign, "status")))
                        && (since == null || !parseDate(text(campaign, "modified_date")).before(since))) {
                    ObjectNode item = nodes.objectNode();
                    for (String field : new String[]{"id", "name", "status", "modified_date"}) {
                        item.set(field, campaign.get(field));
                    }
                    items.add(item);
                }
            }
            return reply(200, page("v2/emailmarketing/campaigns", r.query, items, 50));
        }
        ObjectNode campaign = a.campaigns.get(id);
        if (campaign == null) {
            throw notFound("The campaign " + id);
        }
        String sub = r.segment(4);
        if (sub == null) {
            if ("PUT".equals(r.method)) {
                if ("SENT".equals(text(campaign, "status"))) {
                    throw fail(400, "http.status.bad_request", "A sent campaign can't be changed");
                }
                JsonNode body = body(r);
                checkCampaignName(a, text(body, "name"), id);
                copyFields(body, campaign, CAMPAIGN_FIELDS);
                campaign.put("modified_date", now());
            } else if ("DELETE".equals(r.method)) {
                a.campaigns.remove(id);
                a.schedules.remove(id);
                return noContent();
            }
            return reply(200, withTracking(a, campaign));
        } else if ("preview".equals(sub)) {
            ObjectNode preview = nodes.objectNode();
            preview.put("preview_html", campaign.hasNonNull("email_content") ? text(campaign, "email_content") : "");
            preview.put("preview_text", campaign.hasNonNull("text_content") ? text(campaign, "text_content") : "");
            return reply(200, preview);
        } else if ("tests".equals(sub) && "POST".equals(r.method)) {
            JsonNode test = body(r);
            // A test send is only stored with its campaign id and nothing is mailed. Only the
            // count of one to five addresses is checked.
            int count = test.path("email_addresses").size();
            if (count == 0 || count > 5) {
                throw fail(400, "json.field.email_addresses.value.invalid", "A test goes to one to five addresses");
            }
            ObjectNode sent = (ObjectNode) test;
            sent.put("campaign_id", id);
            a.testSends.add(sent);
            return reply(200, test);
        } else if ("schedules".equals(sub)) {
            return schedules(r, campaign);
        } else if ("tracking".equals(sub)) {
            List<ObjectNode> found = new ArrayList<ObjectNode>();
            for (ObjectNode activity : a.activities) {
                if (id.equals(text(activity, "campaign_id"))) {
                    found.add(activity);
                }
            }
            return tracking(r, "v2/emailmarketing/campaigns/" + id + "/tracking", found, 5);
        }
        throw notFound("/" + join(r.path, 0));
    }

    private void checkCampaignName(Account a, String name, String ownId) {
        if (name == null || name.trim().isEmpty()) {
            throw fail(400, "json.field.name.value.invalid", "A campaign needs a name");
        }
        for (ObjectNode campaign : a.campaigns.values()) {
            if (name.equalsIgnoreCase(text(campaign, "name")) && !campaign.get("id").asText().equals(ownId)) {
                throw fail(409, "http.status.conflict", "A campaign named " + name + " exists");
            }
        }
    }

    private static void copyFields(JsonNode from, ObjectNode to, String[] fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.set(field, from.get(field));
            }
        }
    }

    /** The campaign with its tracking summary and clicks per link, computed from the activities. */
    private ObjectNode withTracking(Account a, ObjectNode campaign) {
        List<ObjectNode> activities = new ArrayList<ObjectNode>();
        for (ObjectNode activity : a.activities) {
            if (campaign.get("id").asText().equals(text(activity, "campaign_id"))) {
                activities.add(activity);
            }
        }
        campaign.set("tracking_summary", summary(activities));
        ArrayNode details = campaign.putArray("click_through_details");
        Map<String, ObjectNode> byLink = new LinkedHashMap<String, ObjectNode>();
        for (ObjectNode activity : activities) {
            if ("EMAIL_CLICK".equals(text(activity, "activity_type"))) {
                ObjectNode detail = byLink.get(text(activity, "link_url"));
                if (detail == null) {
                    detail = details.addObject();
                    detail.put("url", text(activity, "link_url"));
                    detail.put("link_id", Long.parseLong(text(activity, "link_id")));
                    detail.put("click_count", 0);
                    byLink.put(text(activity, "link_url"), detail);
                }
                detail.put("click_count", detail.get("click_count").asInt() + 1);
            }
        }
        return campaign;
    }

    private ObjectNode summary(Collection<ObjectNode> activities) {
        ObjectNode summary = nodes.objectNode();
        for (Map.Entry<String, String> type : TRACKING_TYPES.entrySet()) {
            int count = 0;
            for (ObjectNode activity : activities) {
                if (type.getValue().equals(text(activity, "activity_type"))) {
                    count++;
                }
            }
            summary.put(type.getKey(), count);
        }
        // Spam reports are never recorded here, so spam is always 0.
        summary.put("spam", 0);
        return summary;
    }

    /**
     * The activities under a tracking path: all of them, one type ("opens", ...), the clicks on one
     * link ("clicks/{linkId}") or their summary ("reports/summary"), newer than created_since.
     */
    private Reply tracking(Request r, String base, List<ObjectNode> activities, int typeIndex) {
        String type = r.segment(typeIndex);
        if ("reports".equals(type)) {
            return reply(200, summary(activities));
        }
        if (type != null && !TRACKING_TYPES.containsKey(type)) {
            throw notFound("/" + join(r.path, 0));
        }
        String link = r.segment(typeIndex + 1);
        Date since = parseDate(r.query.get("created_since"));
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode activity : activities) {
            String activityType = text(activity, "activity_type");
            if (type == null ? !"EMAIL_SEND".equals(activityType) : TRACKING_TYPES.get(type).equals(activityType)) {
                if ((link == null || link.equals(text(activity, "link_id"))) && (since == null || !activityDate(activity).before(since))) {
                    found.add(activity);
                }
            }
        }
        String path = base + (type == null ? "" : "/" + type) + (link == null ? "" : "/" + link);
        return reply(200, page(path, r.query, found, 500));
    }

    private Date activityDate(ObjectNode activity) {
        Iterator<Map.Entry<String, JsonNode>> fields = activity.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (field.getKey().endsWith("_date")) {
                return parseDate(field.getValue().asText());
            }
        }
        return new Date(0);
    }

    private Reply schedules(Request r, ObjectNode campaign) {
        Account a = r.account;
        String campaignId = campaign.get("id").asText();
        List<ObjectNode> schedules = a.schedules.get(campaignId);
        if (schedules == null) {
            schedules = new ArrayList<ObjectNode>();
            a.schedules.put(campaignId, schedules);
        }
        String scheduleId = r.segment(5);
        if (scheduleId == null) {
            if ("POST".equals(r.method)) {
                checkSendable(a, campaign);
                ObjectNode schedule = nodes.objectNode();
                schedule.put("id", newId());
                schedule.put("scheduled_date", format(scheduledDate(body(r))));
                // Only one schedule is kept per campaign, so a new POST replaces any earlier
                // schedule.
                schedules.clear();
                schedules.add(schedule);
                campaign.put("status", "SCHEDULED");
                campaign.put("next_run_date", text(schedule, "scheduled_date"));
                campaign.put("modified_date", now());
                return reply(201, schedule);
            }
            ArrayNode result = nodes.arrayNode();
            result.addAll(schedules);
            return reply(200, result);
        }
        ObjectNode schedule = null;
        for (ObjectNode s : schedules) {
            if (scheduleId.equals(text(s, "id"))) {
                schedule = s;
            }
        }
        if (schedule == null) {
            throw notFound("The schedule " + scheduleId);
        }
        if ("PUT".equals(r.method)) {
            schedule.put("scheduled_date", format(scheduledDate(body(r))));
            campaign.put("next_run_date", text(schedule, "scheduled_date"));
            campaign.put("modified_date", now());
        } else if ("DELETE".equals(r.method)) {
            schedules.remove(schedule);
            campaign.remove("next_run_date");
            campaign.put("status", campaign.hasNonNull("last_run_date") ? "SENT" : "DRAFT");
            campaign.put("modified_date", now());
            return noContent();
        }
        return reply(200, schedule);
    }

    private Date scheduledDate(JsonNode body) {
        Date date = parseDate(text(body, "scheduled_date"));
        return date == null ? new Date() : date;
    }

    /** A campaign goes out only with lists, a subject, content and a confirmed sender. */
    private void checkSendable(Account a, ObjectNode campaign) {
        if (campaign.path("sent_to_contact_lists").size() == 0) {
            throw fail(400, "json.field.sent_to_contact_lists.value.invalid", "The campaign has no contact lists");
        }
        if (!campaign.hasNonNull("subject") || !campaign.hasNonNull("email_content")) {
            throw fail(400, "json.field.value.invalid", "The campaign needs a subject and content");
        }
        String from = text(campaign, "from_email");
        for (ObjectNode sender : a.senders) {
            if (sender.get("email_address").asText().equalsIgnoreCase(from) && "CONFIRMED".equals(text(sender, "status"))) {
                return;
            }
        }
        throw fail(400, "json.field.from_email.value.invalid", "The from address " + from + " is not confirmed");
    }

    /** Sends each campaign whose scheduled time has come to the active contacts on its lists. */
    private void sendDueCampaigns(Account a) {
        Date now = new Date();
        for (ObjectNode campaign : a.campaigns.values()) {
            List<ObjectNode> schedules = a.schedules.get(campaign.get("id").asText());
            if (schedules == null || schedules.isEmpty()) {
                continue;
            }
            Date due = parseDate(text(schedules.get(0), "scheduled_date"));
            if (due.after(now)) {
                continue;
            }
            schedules.clear();
            String campaignId = campaign.get("id").asText();
            for (ObjectNode contact : a.contacts.values()) {
                if (!"ACTIVE".equals(text(contact, "status")) || alreadySent(a, campaignId, contact)) {
                    continue;
                }
                for (JsonNode list : campaign.path("sent_to_contact_lists")) {
                    if (onList(contact, text(list, "id"))) {
                        // The send is dated at the scheduled time, not at the time of the request
                        // that triggered it. Each active contact on any of the lists gets one
                        // send: the break stops at the first matching list, and alreadySent skips
                        // contacts who already have one.
                        a.activities.add(newActivity("EMAIL_SEND", campaignId, contact.get("id").asText(), firstEmail(contact), due));
                        break;
                    }
                }
            }
            campaign.put("status", "SENT");
            campaign.put("last_run_date", format(due));
            campaign.remove("next_run_date");
            campaign.put("modified_date", now());
        }
    }

    private static boolean alreadySent(Account a, String campaignId, ObjectNode contact) {
        for (ObjectNode activity : a.activities) {
            if ("EMAIL_SEND".equals(text(activity, "activity_type")) && campaignId.equals(text(activity, "campaign_id"))
                    && contact.get("id").asText().equals(text(activity, "contact_id"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- library

    private ObjectNode addFolder(Account a, String name, String parentId) {
        ObjectNode parent = parentId == null ? null : a.folders.get(parentId);
        if (parentId != null && parent == null) {
            throw notFound("The folder " + parentId);
        }
        ObjectNode folder = nodes.objectNode();
        folder.put("id", newId());
        folder.put("name", name);
        folder.put("parent_id", parent == null ? "0" : parentId);
        folder.put("level", parent == null ? 0 : parent.get("level").asInt() + 1);
        a.folders.put(folder.get("id").asText(), folder);
        return folder;
    }

    /** The library's top level, "0", where files in no folder are. */
    private ObjectNode libraryRoot() {
        ObjectNode root = nodes.objectNode();
        root.put("id", "0");
        root.put("name", "");
        return root;
    }

    /** The folder with its item count and its subfolders, nested. */
    private ObjectNode folderTree(Account a, ObjectNode folder) {
        ObjectNode tree = folder.deepCopy();
        int items = 0;
        for (ObjectNode file : a.files.values()) {
            if (folder.get("id").asText().equals(text(file, "folder_id"))) {
                items++;
            }
        }
        tree.put("item_count", items);
        ArrayNode children = tree.putArray("children");
        for (ObjectNode child : a.folders.values()) {
            if (folder.get("id").asText().equals(text(child, "parent_id"))) {
                children.add(folderTree(a, child));
            }
        }
        return tree;
    }

    private Reply library(Request r) throws IOException {
        Account a = r.account;
        String what = r.segment(2);
        String id = r.segment(3);
        if ("info".equals(what)) {
            ObjectNode info = nodes.objectNode();
            long bytes = 0;
            for (ObjectNode file : a.files.values()) {
                bytes += file.get("size").asLong();
            }
            info.put("image_count", a.files.size());
            info.put("usage_summary", bytes);
            return reply(200, info);
        } else if ("folders".equals(what)) {
            if (id == null) {
                List<ObjectNode> top = new ArrayList<ObjectNode>();
                for (ObjectNode folder : a.folders.values()) {
                    if ("0".equals(text(folder, "parent_id"))) {
                        top.add(folderTree(a, folder));
                    }
                }
                return reply(200, page("v2/library/folders", r.query, top, 50));
            }
            ObjectNode folder = a.folders.get(id);
            if (folder == null) {
                throw notFound("The folder " + id);
            }
            if ("files".equals(r.segment(4))) {
                List<ObjectNode> files = new ArrayList<ObjectNode>();
                for (ObjectNode file : a.files.values()) {
                    if (id.equals(text(file, "folder_id"))) {
                        files.add(file);
                    }
                }
                return reply(200, page("v2/library/folders/" + id + "/files", r.query, files, 50));
            }
            ObjectNode tree = folderTree(a, folder);
            if ("DELETE".equals(r.method)) {
                deleteFolder(a, id);
            }
            return reply(200, tree);
        } else if ("files".equals(what)) {
            if (id == null) {
                if ("POST".equals(r.method)) {
                    return upload(r);
                }
                String source = r.query.get("source");
                List<ObjectNode> files = new ArrayList<ObjectNode>();
                for (ObjectNode file : a.files.values()) {
                    if (source == null || "ALL".equals(source) || source.equals(text(file, "source"))) {
                        files.add(file);
                    }
                }
                return reply(200, page("v2/library/files", r.query, files, 50));
            }
            if ("uploadstatus".equals(id)) {
                String fileId = a.uploads.get(r.segment(4));
                if (fileId == null) {
                    throw notFound("The upload " + r.segment(4));
                }
                ArrayNode statuses = nodes.arrayNode();
                ObjectNode status = statuses.addObject();
                status.put("file_id", fileId);
                status.put("status", text(a.files.get(fileId), "status"));
                status.put("description", text(a.files.get(fileId), "description"));
                return reply(200, statuses);
            }
            if ("DELETE".equals(r.method)) {
                for (String fileId : id.split(",")) {
                    a.files.remove(fileId);
                    a.fileData.remove(fileId);
                }
                return noContent();
            }
            ObjectNode file = a.files.get(id);
            if (file == null) {
                throw notFound("The file " + id);
            }
            if ("PUT".equals(r.method)) {
                JsonNode body = body(r);
                if (body.hasNonNull("name")) {
                    file.put("name", text(body, "name"));
                }
                if (body.hasNonNull("description")) {
                    file.put("description", text(body, "description"));
                }
                if (body.hasNonNull("folder_id")) {
                    ObjectNode folder = a.folders.get(text(body, "folder_id"));
                    if (folder == null) {
                        throw notFound("The folder " + text(body, "folder_id"));
                    }
                    file.put("folder_id", text(body, "folder_id"));
                    file.put("folder", text(folder, "name"));
                }
                file.put("modified_date", now());
            }
            return reply(200, file);
        }
        throw notFound("/" + join(r.path, 0));
    }

    private void deleteFolder(Account a, String id) {
        a.folders.remove(id);
        Iterator<ObjectNode> files = a.files.values().iterator();
        while (files.hasNext()) {
            if (id.equals(text(files.next(), "folder_id"))) {
                files.remove();
            }
        }
        for (ObjectNode child : new ArrayList<ObjectNode>(a.folders.values())) {
            if (id.equals(text(child, "parent_id"))) {
                deleteFolder(a, child.get("id").asText());
            }
        }
    }

    /**
     * A multipart upload: text parts file_name, file_type, description, source and folder_id, and
     * the file as the part "data". Answers 202 with the new file's id in the "Id" header; its
     * processing status is read under that id.
     */
    private Reply upload(Request r) throws IOException {
        Account a = r.account;
        String contentType = r.contentType == null ? "" : r.contentType;
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw fail(400, "http.status.bad_request", "A multipart body is required");
        }
        Map<String, byte[]> parts = multipart(r.body, contentType.substring(at + "boundary=".length()).trim());
        String folderId = parts.containsKey("folder_id") ? new String(parts.get("folder_id"), StandardCharsets.UTF_8) : "";
        ObjectNode folder = "0".equals(folderId) ? libraryRoot() : a.folders.get(folderId);
        if (folder == null) {
            throw fail(400, "json.field.folder_id.value.invalid", "The folder " + folderId + " does not exist");
        }
        byte[] data = parts.get("data");
        if (data == null || data.length == 0) {
            throw fail(400, "http.status.bad_request", "The file data is missing");
        }
        String name = parts.containsKey("file_name") ? new String(parts.get("file_name"), StandardCharsets.UTF_8) : "file";
        String type = parts.containsKey("file_type") ? new String(parts.get("file_type"), StandardCharsets.UTF_8) : "";
        ObjectNode file = nodes.objectNode();
        String id = newId();
        file.put("id", id);
        file.put("name", name);
        file.put("description", parts.containsKey("description") ? new String(parts.get("description"), StandardCharsets.UTF_8) : "");
        file.put("folder", text(folder, "name"));
        file.put("folder_id", folderId);
        file.put("url", baseUrl() + "/files/" + id + "/" + encode(name));
        file.put("size", data.length);
        file.put("source", parts.containsKey("source") ? new String(parts.get("source"), StandardCharsets.UTF_8) : "MY_COMPUTER");
        file.put("file_type", type);
        boolean image = Arrays.asList("JPG", "PNG", "GIF").contains(type);
        // Processing finishes before the 202 reply. Width and height come from ImageIO, and a JPG,
        // PNG or GIF that fails to decode is marked FAILED at once, so uploadstatus only ever
        // shows FAILED or ACTIVE, never a pending state.
        BufferedImage picture = image ? ImageIO.read(new ByteArrayInputStream(data)) : null;
        file.put("is_image", image);
        file.put("width", picture == null ? 0 : picture.getWidth());
        file.put("height", picture == null ? 0 : picture.getHeight());
        file.put("status", image && picture == null ? "FAILED" : "ACTIVE");
        // The thumbnail is the uploaded file itself at its full size, not a scaled copy.
        ObjectNode thumbnail = file.putObject("thumbnail");
        thumbnail.put("url", text(file, "url"));
        thumbnail.put("width", file.get("width").asInt());
        thumbnail.put("height", file.get("height").asInt());
        file.put("created_date", now());
        file.put("modified_date", now());
        a.files.put(id, file);
        a.fileData.put(id, data);
        a.uploads.put(id, id);
        Reply accepted = new Reply(202, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        accepted.headers.put("Id", id);
        return accepted;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The bytes of an uploaded file, at its URL; no sign-in needed, as for images in e-mails. */
    private Reply fileBytes(Request r) {
        for (Account a : accounts.values()) {
            byte[] data = a.fileData.get(r.segment(1));
            if (data != null) {
                String type = text(a.files.get(r.segment(1)), "file_type");
                return new Reply(200, "PNG".equals(type) ? "image/png" : "GIF".equals(type) ? "image/gif" : "image/jpeg", data);
            }
        }
        throw notFound("The file");
    }

    // ---------------------------------------------------------------- deals and coupons

    private Reply saveLocal(Request r) {
        Account a = r.account;
        if ("deals".equals(r.segment(2))) {
            if (r.segment(3) == null) {
                ArrayNode deals = nodes.arrayNode();
                deals.addAll(a.deals.values());
                return reply(200, deals);
            }
            ObjectNode deal = a.deals.get(r.segment(3));
            if (deal == null || !"report".equals(r.segment(4))) {
                throw notFound("The deal " + r.segment(3));
            }
            int sold = 0;
            int redeemed = 0;
            // Coupons exist only as the codes given when the deal was set up, so coupons_sold
            // always equals the number of those codes.
            for (ObjectNode coupon : a.coupons.values()) {
                if (deal.get("id").asText().equals(text(coupon, "deal_id"))) {
                    sold++;
                    redeemed += coupon.get("redeemed").asBoolean() ? 1 : 0;
                }
            }
            ObjectNode report = nodes.objectNode();
            report.put("deal_id", deal.get("id").asText());
            report.put("coupons_sold", sold);
            report.put("coupons_redeemed", redeemed);
            return reply(200, report);
        } else if ("coupons".equals(r.segment(2)) && "codes".equals(r.segment(3))) {
            ObjectNode coupon = a.coupons.get(r.segment(4));
            if (coupon == null) {
                throw notFound("The coupon " + r.segment(4));
            }
            if ("PUT".equals(r.method)) {
                if (coupon.get("redeemed").asBoolean()) {
                    throw fail(409, "http.status.conflict", "The coupon was redeemed already");
                }
                JsonNode body = body(r);
                coupon.put("redeemed", body.path("redeemed").asBoolean());
                coupon.put("revenue", (float) body.path("revenue").asDouble());
            }
            return reply(200, coupon);
        }
        throw notFound("/" + join(r.path, 0));
    }

    // ---------------------------------------------------------------- v1 events (Atom)

    private Reply events(Request r) throws IOException {
        Account a = r.account;
        if (!"customers".equals(r.segment(1)) || !"events".equals(r.segment(3))) {
            throw notFound("/" + join(r.path, 0));
        }
        if (!a.username.equals(r.segment(2))) {
            throw fail(403, "http.status.forbidden", "Not this customer's events");
        }
        String base = "/ws/customers/" + a.username + "/events";
        String eventId = r.segment(4);
        if (eventId == null) {
            StringBuilder feed = feedStart(base, "Events");
            for (ObjectNode event : a.events.values()) {
                feed.append(eventEntry(base, event));
            }
            return atom(feed.append("</feed>"));
        }
        ObjectNode event = a.events.get(eventId);
        if (event == null) {
            throw notFound("The event " + eventId);
        }
        String part = r.segment(5);
        if (part == null) {
            return atom(new StringBuilder(xmlHead()).append(eventEntry(base, event).replace("<entry>", "<entry xmlns=\"http://www.w3.org/2005/Atom\">")));
        }
        if ("registrants".equals(part)) {
            StringBuilder feed = feedStart(base + "/" + eventId + "/registrants", "Registrants");
            for (JsonNode registrant : event.path("registrants")) {
                feed.append(registrantEntry(base + "/" + eventId, registrant));
            }
            return atom(feed.append("</feed>"));
        }
        if ("tickets".equals(part)) {
            ObjectNode registrant = null;
            for (JsonNode candidate : event.path("registrants")) {
                if (text(candidate, "ticket_id").equals(r.segment(6))) {
                    registrant = (ObjectNode) candidate;
                }
            }
            if (registrant == null) {
                throw notFound("The ticket " + r.segment(6));
            }
            if ("attendancestatus".equals(r.segment(7)) && "PUT".equals(r.method)) {
                String entry = new String(r.body, StandardCharsets.UTF_8);
                int at = entry.indexOf("<Status>");
                // The status is found as the text of the first <Status> element by string search
                // rather than by parsing the XML, so namespaces and any other elements are
                // ignored.
                String status = at < 0 ? null : entry.substring(at + 8, entry.indexOf("</Status>", at));
                if (status == null || !Arrays.asList("ATTENDED", "NOT_ATTENDED", "UNKNOWN").contains(status)) {
                    throw fail(400, "http.status.bad_request", "An AttendanceStatus entry with a Status is required");
                }
                registrant.put("attendance", status);
                return new Reply(204, null, null);
            }
            return atom(new StringBuilder(xmlHead()).append(registrantEntry(base + "/" + eventId, registrant)
                    .replace("<entry>", "<entry xmlns=\"http://www.w3.org/2005/Atom\">")));
        }
        throw notFound("/" + join(r.path, 0));
    }

    private static String xmlHead() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    }

    private StringBuilder feedStart(String path, String title) {
        return new StringBuilder(xmlHead()).append("<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>").append(baseUrl()).append(path)
                .append("</id><title>").append(title).append("</title><updated>").append(now()).append("</updated>");
    }

    private String eventEntry(String base, JsonNode event) {
        return "<entry><id>" + baseUrl() + base + "/" + text(event, "id") + "</id><title>" + escape(text(event, "name"))
                + "</title><updated>" + now() + "</updated><content type=\"application/xml\"><Event><Name>"
                + escape(text(event, "name")) + "</Name><Registered>" + event.path("registrants").size()
                + "</Registered></Event></content></entry>";
    }

    private String registrantEntry(String base, JsonNode registrant) {
        return "<entry><id>" + baseUrl() + base + "/registrants/" + text(registrant, "id") + "</id><title>"
                + escape(text(registrant, "first_name") + " " + text(registrant, "last_name")) + "</title><updated>" + now()
                + "</updated><content type=\"application/xml\"><Registrant><FirstName>" + escape(text(registrant, "first_name"))
                + "</FirstName><LastName>" + escape(text(registrant, "last_name")) + "</LastName><EmailAddress>"
                + escape(text(registrant, "email")) + "</EmailAddress><TicketId>" + text(registrant, "ticket_id")
                + "</TicketId><AttendanceStatus>" + text(registrant, "attendance") + "</AttendanceStatus></Registrant></content></entry>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply atom(StringBuilder xml) {
        return new Reply(200, "application/atom+xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
