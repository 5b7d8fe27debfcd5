/*
 * Answers the app's HTTP calls from in-memory tables. The constructor reads the JSON data file
 * into _tables, unwrapping each row from its one-key envelope and remembering that key in
 * _elements for replies, then starts a plain and an HTTPS server on loopback that both pass every
 * exchange to handle. handle serves asset paths straight from files. It sends every other request,
 * under a lock on this object, through route to the conference, user, notification, crash-report
 * and Twitter handlers, which all read and write the same tables through putRow, find and sorted.
 * Date filters compare 'yyyy-MM-dd HH:mm:ss' strings as text, so rows must keep that pattern. A
 * RuntimeException while handling becomes a 400 JSON error, each exchange is closed afterwards,
 * and stop shuts both servers down and deletes the added assets.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the hosts the app talks to, which can't be had here: the conference's web service
 * (under events.base_sync_url), the asset and map-archive host
 * http://s3.amazonaws.com/&lt;p&gt;.crowdc/assets/ (reached through the JVM's http.proxyHost, so it
 * takes absolute-URI proxy requests, with HTTP Range; the same files are served under
 * getBaseUrl()/assets/ for asset names given as full URLs) and the Twitter v1 calls of twitter4j 2.1.12
 * (search, user timeline, xAuth access token over HTTPS, status update, verify credentials).
 * One JDK HttpServer on a free localhost port, plus an HTTPS one for the access token, which
 * twitter4j always asks for over https. Its rows come from a plain JSON file (conference.json beside
 * this folder); what clients post is kept in memory and answered from. Dates in rows are UTC
 * 'yyyy-MM-dd HH:mm:ss'; dates in URLs are UTC yyyyMMddHHmmss.
 */
public class ConferenceServer {

    /** Server-side collections: never counted in the aggregate nor served as new_and_updated. */
    private static final Set<String> SERVER_ONLY = new HashSet<>(Arrays.asList("deleted_items", "users",
            "favorites", "shared_contacts", "ratings", "notifications", "notification_subscriptions",
            "reminders", "crash_reports", "tweets", "twitter_users", "access_tokens"));
    /** The contacts columns a user's card holds. */
    private static final String[] CARD_FIELDS = {"first_name", "last_name", "title", "bio",
            "organization_name", "street_one", "street_two", "city", "state", "country", "zipcode",
            "phone_work", "phone_mobile", "phone_other", "phone_other_type", "email_one", "email_two",
            "website", "website_url_two", "twitter_name", "facebook_url", "linked_in_url", "display_name"};
    private static final String DB_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final char[] KEY_PASSWORD = "stubserver".toCharArray();
    private static SSLContext _tlsContext;

    private final Random _random = new Random();
    private final Map<String, List<Map<String, Object>>> _tables = new LinkedHashMap<>();
    private final Map<String, String> _elements = new HashMap<>();
    private final String _eventOid;
    private final File _assetRoot;
    private final File _addedAssets;
    private final ExecutorService _executor;
    private final HttpServer _server;
    private final HttpsServer _tlsServer;
    private Object _latestApp;
    private String _fullDatabaseUrl;
    private String _fullDatabaseBuiltAt;
    private String _fullDatabaseLanguage;

    /**
     * Starts on free localhost ports. A null dataFile means stubs/server/conference.json and a null
     * assetRoot src/main/assets, both from the working directory (the project root under Maven).
     */
    public static ConferenceServer start(File dataFile, File assetRoot) throws IOException {
        return new ConferenceServer(dataFile != null ? dataFile : new File("stubs/server/conference.json"),
                assetRoot != null ? assetRoot : new File("src/main/assets"));
    }

    @SuppressWarnings("unchecked")
    private ConferenceServer(File dataFile, File assetRoot) throws IOException {
        Map<String, Object> data = (Map<String, Object>) new Json(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).value();
        _eventOid = (String) data.get("event_oid");
        _latestApp = data.get("latest_app");
        Map<String, Object> fullDatabase = (Map<String, Object>) data.get("full_database");
        if (fullDatabase != null) {
            setFullDatabase(str(fullDatabase.get("url")), str(fullDatabase.get("built_at")),
                    str(fullDatabase.get("language")));
        }
        for (Map.Entry<String, Object> table : ((Map<String, Object>) data.get("tables")).entrySet()) {
            for (Object wrapped : (List<Object>) table.getValue()) {
                Map.Entry<String, Object> row = ((Map<String, Object>) wrapped).entrySet().iterator().next();
                _elements.put(table.getKey(), row.getKey());
                table(table.getKey()).add((Map<String, Object>) row.getValue());
            }
        }
        _assetRoot = assetRoot;
        _addedAssets = Files.createTempDirectory("stubserver-assets").toFile();
        _executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ConferenceServer");
            thread.setDaemon(true);
            return thread;
        });
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        for (HttpServer server : new HttpServer[] {_server, _tlsServer}) {
            server.createContext("/", this::handle);
            server.setExecutor(_executor);
            server.start();
        }
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    /** The events.base_sync_url to store in the app's database (no trailing slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getEventOid() {
        return _eventOid;
    }

    /**
     * The system properties that point the JVM at this server: the proxy for the asset host,
     * twitter4j's URLs, and an empty twitter4j proxy (twitter4j would otherwise take http.proxyHost as
     * its own proxy and tunnel its https call through it).
     */
    public Properties systemProperties() {
        Properties properties = new Properties();
        properties.setProperty("http.proxyHost", "127.0.0.1");
        properties.setProperty("http.proxyPort", String.valueOf(getPort()));
        properties.setProperty("twitter4j.http.proxyHost", "");
        properties.setProperty("twitter4j.restBaseURL", getBaseUrl() + "/1/");
        properties.setProperty("twitter4j.searchBaseURL", getBaseUrl() + "/");
        properties.setProperty("twitter4j.oauth.accessTokenURL",
                "https://127.0.0.1:" + _tlsServer.getAddress().getPort() + "/oauth/access_token");
        return properties;
    }

    /** Sets systemProperties() and makes HttpsURLConnection trust this server's certificate. */
    public void configureJvm() {
        System.getProperties().putAll(systemProperties());
        HttpsURLConnection.setDefaultSSLSocketFactory(_tlsContext.getSocketFactory());
    }

    /**
     * Stores a row (unwrapped, column to value) in a table, replacing the row with the same oid. A
     * missing oid is generated, a missing updated_at is now, created_at is kept from the old row.
     */
    public synchronized Map<String, Object> putRow(String table, Map<String, Object> row) {
        Map<String, Object> stored = new LinkedHashMap<>(row);
        stored.putIfAbsent("oid", newOid());
        stored.putIfAbsent("updated_at", now());
        Map<String, Object> old = find(table, "oid", str(stored.get("oid")));
        stored.putIfAbsent("created_at", old != null ? old.get("created_at") : stored.get("updated_at"));
        table(table).remove(old);
        table(table).add(stored);
        return stored;
    }

    /** The rows of a table or server-side collection (users, ratings, tweets, crash_reports ...). */
    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(table(table));
    }

    public synchronized void setLatestApp(String version, String url) {
        _latestApp = map("version", version, "url", url);
    }

    /**
     * The aggregate answers {"full_database": zipUrl} to clients whose since-date is before builtAt;
     * a force_big_sync request gets it with Content-Language: language. A null zipUrl clears it.
     */
    public synchronized void setFullDatabase(String zipUrl, String builtAt, String language) {
        _fullDatabaseUrl = zipUrl;
        _fullDatabaseBuiltAt = builtAt;
        _fullDatabaseLanguage = language;
    }

    /** Adds a file served on the asset host at path (looked up before the asset root). */
    public void addAsset(String path, byte[] data) throws IOException {
        File file = new File(_addedAssets, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    public void stop() {
        _server.stop(0);
        _tlsServer.stop(0);
        _executor.shutdownNow();
        deleteTree(_addedAssets);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            int assets = path.indexOf(".crowdc/assets/");
            if (assets >= 0) {
                serveAsset(ex, path.substring(assets + ".crowdc/assets/".length()));
                return;
            }
            if (path.startsWith("/assets/")) {
                serveAsset(ex, path.substring("/assets/".length()));
                return;
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            Charset charset = type.contains("charset=iso-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
            String body = new String(ex.getRequestBody().readAllBytes(), charset);
            String[] parts = path.substring(1).replaceFirst("\\.js(on)?$", "").split("/");
            synchronized (this) {
                route(ex, ex.getRequestMethod(), parts, form(uri.getRawQuery()), body);
            }
        } catch (RuntimeException e) {
            json(ex, 400, map("error", "bad_request", "message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String[] p, Map<String, String> params, String body)
            throws IOException {
        int n = p.length;
        if (n == 1 && p[0].equals("search") && method.equals("GET")) {
            search(ex, params);
        } else if (n == 2 && p[0].equals("oauth") && p[1].equals("access_token") && method.equals("POST")) {
            accessToken(ex, form(body));
        } else if (n == 3 && p[0].equals("1")) {
            twitter(ex, method, p[1] + "/" + p[2], method.equals("POST") ? form(body) : params);
        } else if (n == 1 && p[0].equals("notifications")) {
            notifications(ex, method, params, body);
        } else if (n == 1 && p[0].equals("logger") && method.equals("POST")) {
            Object report;
            try {
                report = new Json(body).value();
            } catch (RuntimeException e) {
                report = body;
            }
            json(ex, 200, putRow("crash_reports", map("report", report)));
        } else if (n >= 3 && p[0].equals("e") && p[1].equals(_eventOid)) {
            conference(ex, method, Arrays.copyOfRange(p, 2, n), params, body);
        } else {
            notFound(ex);
        }
    }

    private void conference(HttpExchange ex, String method, String[] q, Map<String, String> params, String body)
            throws IOException {
        int n = q.length;
        boolean get = method.equals("GET");
        if (get && n == 3 && q[0].equals("synchronization") && q[1].equals("aggregate")) {
            aggregate(ex, dbDate(q[2]), params.containsKey("force_big_sync"));
        } else if (get && n == 3 && q[1].equals("new_and_updated")) {
            json(ex, 200, changed(q[0], dbDate(q[2])));
        } else if (get && n == 2 && q[0].equals("attendees")) {
            json(ex, 200, changed("attendees", dbDate(q[1])));
        } else if (get && n == 3 && q[1].equals("deleted")) {
            String since = dbDate(q[2]);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : sorted("deleted_items", "deleted_at")) {
                if (q[0].equals(row.get("entity_table_name")) && later(row.get("deleted_at"), since)) {
                    out.add(wrapped("deleted_items", row));
                }
            }
            json(ex, 200, out);
        } else if (get && n == 3 && q[0].equals("attendees") && q[2].equals("favorites")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : sorted("favorites", "updated_at")) {
                if (q[1].equalsIgnoreCase(str(row.get("attendee_oid")))) {
                    out.add(wrapped("favorites", row));
                }
            }
            json(ex, 200, out);
        } else if (q[0].equals("users")) {
            users(ex, method, q, body);
        } else if (q[0].equals("ratings") && (method.equals("POST") && n == 1 || method.equals("PUT") && n == 2)) {
            Map<String, Object> rating = inner(body);
            String udid = ex.getRequestHeaders().getFirst("Udid");
            Map<String, Object> old = n == 2 ? find("ratings", "oid", q[1]) : null;
            if (old == null) {
                old = find("ratings", "udid", udid, "entity_table_name", str(rating.get("entity_table_name")),
                        "entity_record_oid", str(rating.get("entity_record_oid")));
            }
            json(ex, 200, wrapped("ratings", putRow("ratings", map("oid", old != null ? old.get("oid") : n == 2 ? q[1] : null,
                    "udid", udid, "entity_table_name", rating.get("entity_table_name"),
                    "entity_record_oid", rating.get("entity_record_oid"), "rating", rating.get("rating")))));
        } else if (get && n == 2 && q[0].equals("apps") && q[1].equals("latest") && _latestApp != null) {
            json(ex, 200, _latestApp);
        } else {
            notFound(ex);
        }
    }

    /** Counts per table of rows created, updated and deleted after since, or a full database. */
    private void aggregate(HttpExchange ex, String since, boolean force) throws IOException {
        if (_fullDatabaseUrl != null && _fullDatabaseLanguage != null) {
            ex.getResponseHeaders().set("Content-Language", _fullDatabaseLanguage);
        }
        if (_fullDatabaseUrl != null && (force || _fullDatabaseBuiltAt == null
                || since.compareTo(_fullDatabaseBuiltAt) < 0)) {
            json(ex, 200, map("full_database", _fullDatabaseUrl));
            return;
        }
        if (force) {
            json(ex, 200, map());
            return;
        }
        Set<String> tables = new LinkedHashSet<>(_tables.keySet());
        for (Map<String, Object> deleted : table("deleted_items")) {
            tables.add(str(deleted.get("entity_table_name")));
        }
        tables.removeAll(SERVER_ONLY);
        List<Object> counts = new ArrayList<>();
        for (String table : tables) {
            int created = 0;
            int updated = 0;
            int deleted = 0;
            for (Map<String, Object> row : table(table)) {
                if (later(row.get("updated_at"), since)) {
                    if (row.get("created_at") == null || later(row.get("created_at"), since)) {
                        created++;
                    } else {
                        updated++;
                    }
                }
            }
            for (Map<String, Object> row : table("deleted_items")) {
                if (table.equals(row.get("entity_table_name")) && later(row.get("deleted_at"), since)) {
                    deleted++;
                }
            }
            if (created + updated + deleted > 0) {
                counts.add(map("sync_row_count", map("table_name", table, "new_count", created,
                        "updated_count", updated, "deleted_count", deleted)));
            }
        }
        json(ex, 200, counts);
    }

    private List<Object> changed(String table, String since) {
        List<Object> out = new ArrayList<>();
        if (!SERVER_ONLY.contains(table)) {
            for (Map<String, Object> row : sorted(table, "updated_at")) {
                if (later(row.get("updated_at"), since)) {
                    out.add(wrapped(table, row));
                }
            }
        }
        return out;
    }

    /** Users are attendees who registered a device; each has a card (contact fields) and a pairing code. */
    private void users(HttpExchange ex, String method, String[] q, String body) throws IOException {
        int n = q.length;
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        boolean put = method.equals("PUT");
        if (post && n == 1) {
            Map<String, Object> posted = inner(body);
            String udid = posted.get("udid") != null ? str(posted.get("udid")) : ex.getRequestHeaders().getFirst("Udid");
            Map<String, Object> user = find("users", "udid", udid);
            if (user == null) {
                user = putRow("users", map("udid", udid, "pairing_code", newCode()));
            }
            json(ex, 200, map("attendee", updateCard(user, posted)));
        } else if (post && n == 2 && q[1].equals("request_reminder")) {
            String email = str(((Map<?, ?>) new Json(body).value()).get("email"));
            Map<String, Object> user = find("users", "email_one", email);
            if (user == null) {
                user = find("users", "email_two", email);
            }
            if (user == null) {
                json(ex, 404, map("error", "not_found", "message", "No attendee has the email " + email));
            } else {
                putRow("reminders", map("email", email, "user_oid", user.get("oid"), "pairing_code", user.get("pairing_code")));
                json(ex, 200, map("email", email));
            }
        } else if (get && n == 3 && q[1].equals("pair_with_device")) {
            Map<String, Object> user = find("users", "pairing_code", q[2]);
            String udid = ex.getRequestHeaders().getFirst("Udid");
            if (user == null) {
                notFound(ex);
                return;
            }
            if (udid != null) {
                user.put("udid", udid);
                user.put("updated_at", now());
            }
            Map<String, Object> contact = card(user);
            contact.put("oid", user.get("oid"));
            json(ex, 200, map("contact", contact));
        } else if (get && n == 3 && q[2].equals("udid")) {
            Map<String, Object> user = find("users", "udid", q[1]);
            if (user == null) {
                notFound(ex);
            } else {
                json(ex, 200, map("user", map("oid", user.get("oid"), "created_at", user.get("created_at"),
                        "updated_at", user.get("updated_at"))));
            }
        } else {
            Map<String, Object> user = n >= 2 ? find("users", "oid", q[1]) : null;
            if (user == null) {
                notFound(ex);
            } else if (get && n == 2) {
                json(ex, 200, map("attendee", card(user)));
            } else if (put && n == 2) {
                json(ex, 200, map("attendee", updateCard(user, inner(body))));
            } else if (get && n == 4 && q[2].equals("contacts")) {
                json(ex, 200, sharedWith(user, dbDate(q[3])));
            } else if (post && n == 3 && q[2].equals("shared_contacts")) {
                Map<?, ?> posted = (Map<?, ?>) new Json(body).value();
                if (posted.get("contact") instanceof Map) {
                    json(ex, 200, map("attendee", updateCard(user, inner(body))));
                    return;
                }
                String to = str(inner(body).get("to_attendee_oid"));
                if (to == null || find("shared_contacts", "from_user_oid", str(user.get("oid")), "to_attendee_oid", to) != null) {
                    json(ex, 422, map("error", to == null ? "unprocessable_entity" : "already_shared",
                            "message", "Contact info is already shared with " + to));
                    return;
                }
                json(ex, 200, wrapped("shared_contacts", putRow("shared_contacts",
                        map("from_user_oid", user.get("oid"), "to_attendee_oid", to))));
            } else if (put && n == 4 && q[2].equals("shared_contacts")) {
                String to = str(inner(body).get("to_attendee_oid"));
                Map<String, Object> old = find("shared_contacts", "oid", q[3]);
                if (old == null) {
                    old = find("shared_contacts", "from_user_oid", str(user.get("oid")), "to_attendee_oid", to);
                }
                json(ex, 200, wrapped("shared_contacts", putRow("shared_contacts", map("oid", old != null ? old.get("oid") : q[3],
                        "from_user_oid", user.get("oid"), "to_attendee_oid", to != null ? to : old != null ? old.get("to_attendee_oid") : null))));
            } else {
                notFound(ex);
            }
        }
    }

    /** Stores the card fields given, and shows the user as an attendee. Returns the attendee row. */
    private Map<String, Object> updateCard(Map<String, Object> user, Map<String, Object> fields) {
        for (String field : CARD_FIELDS) {
            if (fields.get(field) instanceof String) {
                user.put(field, fields.get(field));
            }
        }
        if (user.get("display_name") == null) {
            user.put("display_name", (Objects.toString(user.get("first_name"), "") + " "
                    + Objects.toString(user.get("last_name"), "")).trim());
        }
        user.put("updated_at", now());
        Map<String, Object> attendee = map("oid", user.get("oid"), "updated_at", user.get("updated_at"));
        for (String field : new String[] {"display_name", "organization_name", "city", "state"}) {
            if (user.get(field) != null) {
                attendee.put(field, user.get(field));
            }
        }
        return putRow("attendees", attendee);
    }

    private Map<String, Object> card(Map<String, Object> user) {
        Map<String, Object> card = new LinkedHashMap<>();
        for (String field : CARD_FIELDS) {
            if (user.get(field) instanceof String && !((String) user.get(field)).isEmpty()) {
                card.put(field, user.get(field));
            }
        }
        return card;
    }

    /** The cards of the users who shared their contact info with user, changed after since. */
    private List<Object> sharedWith(Map<String, Object> user, String since) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> share : table("shared_contacts")) {
            Map<String, Object> from = find("users", "oid", str(share.get("from_user_oid")));
            if (from == null || !str(user.get("oid")).equalsIgnoreCase(str(share.get("to_attendee_oid")))) {
                continue;
            }
            String changed = str(share.get("updated_at"));
            if (str(from.get("updated_at")).compareTo(changed) > 0) {
                changed = str(from.get("updated_at"));
            }
            if (later(changed, since)) {
                Map<String, Object> contact = card(from);
                contact.put("oid", from.get("oid"));
                contact.put("updated_at", changed);
                out.add(map("contact", contact));
            }
        }
        return out;
    }

    private void notifications(HttpExchange ex, String method, Map<String, String> params, String body) throws IOException {
        if (method.equals("POST")) {
            Map<String, Object> subscription = inner(body);
            String token = str(subscription.get("device_token"));
            String resource = str(subscription.get("resource_oid"));
            if (token == null || resource == null) {
                json(ex, 422, map("error", "unprocessable_entity", "message", "device_token and resource_oid are needed"));
                return;
            }
            Map<String, Object> old = find("notification_subscriptions", "device_token", token, "resource_oid", resource);
            Map<String, Object> row = new LinkedHashMap<>(subscription);
            if (old != null) {
                row.put("oid", old.get("oid"));
            }
            json(ex, 201, putRow("notification_subscriptions", row));
        } else if (find("notification_subscriptions", "device_token", params.get("device_token"),
                "resource_oid", params.get("resource_oid")) == null) {
            json(ex, 404, map("error", "not_subscribed", "message", "No subscription for this device and event"));
        } else {
            String since = dbDate(params.get("since"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : sorted("notifications", "published_at")) {
                if ((row.get("event_oid") == null || params.get("resource_oid").equalsIgnoreCase(str(row.get("event_oid"))))
                        && later(row.get("published_at"), since)) {
                    out.add(wrapped("notifications", row));
                }
            }
            json(ex, 200, out);
        }
    }

    private void serveAsset(HttpExchange ex, String path) throws IOException {
        File file = new File(_addedAssets, path);
        if (!file.isFile()) {
            file = new File(_assetRoot, path);
        }
        if (path.contains("..") || !file.isFile()) {
            notFound(ex);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        long start = 0;
        long end = data.length - 1;
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] bounds = range.substring(6).split("-", 2);
            if (bounds[0].isEmpty()) {
                start = Math.max(0, data.length - Long.parseLong(bounds[1]));
            } else {
                start = Long.parseLong(bounds[0]);
                end = bounds[1].isEmpty() ? end : Math.min(end, Long.parseLong(bounds[1]));
            }
            if (start >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        byte[] part = Arrays.copyOfRange(data, (int) start, (int) end + 1);
        ex.sendResponseHeaders(partial ? 206 : 200, part.length == 0 ? -1 : part.length);
        ex.getResponseBody().write(part);
    }

    // ---- Twitter v1 as twitter4j 2.1.12 reads it ----

    private void search(HttpExchange ex, Map<String, String> params) throws IOException {
        String query = params.getOrDefault("q", "");
        int perPage = Integer.parseInt(params.getOrDefault("rpp", "15"));
        List<Object> results = new ArrayList<>();
        long maxId = 0;
        for (Map<String, Object> tweet : tweetsNewestFirst()) {
            String haystack = (tweet.get("text") + " from:" + tweet.get("from_user")).toLowerCase(Locale.ROOT);
            boolean matches = false;
            // Matching is by lowercase substring on the tweet text plus " from:" and the sender,
            // split on "or" into groups whose terms must all appear. So "from:al" also matches a
            // tweet from alice, and other search operators are read as plain text, where Twitter's
            // search understands them.
            for (String alternative : query.toLowerCase(Locale.ROOT).split("\\s+or\\s+")) {
                boolean all = true;
                for (String term : alternative.trim().split("\\s+")) {
                    all &= haystack.contains(term);
                }
                matches |= all;
            }
            if (matches && results.size() < perPage) {
                // Unlike Twitter, iso_language_code is always "en" and source always "web", and
                // since_id, page and lang in the query are ignored. Every matching tweet up to rpp
                // therefore comes back as page 1, with since_id 0 and completed_in 0.001.
                results.add(map("id", tweet.get("id"), "text", tweet.get("text"), "from_user", tweet.get("from_user"),
                        "from_user_id", tweet.get("from_user_id"), "iso_language_code", "en", "source", "web",
                        "created_at", twitterDate(tweet, "EEE, dd MMM yyyy HH:mm:ss Z")));
                maxId = Math.max(maxId, ((Number) tweet.get("id")).longValue());
            }
        }
        String encoded = URLEncoder.encode(query, StandardCharsets.UTF_8);
        json(ex, 200, map("results", results, "max_id", maxId, "since_id", 0, "refresh_url",
                "?since_id=" + maxId + "&q=" + encoded, "results_per_page", perPage, "page", 1,
                "completed_in", 0.001, "query", encoded));
    }

    /** xAuth: the form holds x_auth_username and x_auth_password; answers an OAuth token form. */
    private void accessToken(HttpExchange ex, Map<String, String> form) throws IOException {
        // Twitter also checks the request's OAuth signature and consumer key before the xAuth
        // credentials. This stub ignores the Authorization header here and reads only
        // x_auth_username and x_auth_password from the form, comparing the password with the plain
        // password column of twitter_users.
        Map<String, Object> user = find("twitter_users", "screen_name", form.get("x_auth_username"));
        if (user == null || !String.valueOf(user.get("password")).equals(form.get("x_auth_password"))) {
            reply(ex, 401, "text/plain", "Invalid user name or password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> token = putRow("access_tokens", map("oauth_token", user.get("id") + "-" + newOid() + newOid(),
                "oauth_token_secret", "s" + newOid() + newOid(), "user_id", user.get("id")));
        reply(ex, 200, "text/plain", ("oauth_token=" + token.get("oauth_token") + "&oauth_token_secret="
                + token.get("oauth_token_secret") + "&user_id=" + user.get("id") + "&screen_name="
                + user.get("screen_name")).getBytes(StandardCharsets.UTF_8));
    }

    private void twitter(HttpExchange ex, String method, String endpoint, Map<String, String> params) throws IOException {
        // Every tweet of the user comes back newest first, and count, since_id, max_id and page
        // are ignored, whereas Twitter returns one page of statuses (20 by default).
        if (method.equals("GET") && endpoint.equals("statuses/user_timeline")) {
            Map<String, Object> user = find("twitter_users", "screen_name", params.get("screen_name"));
            if (user == null) {
                json(ex, 404, map("error", "Not found", "request", "/1/" + endpoint + ".json"));
                return;
            }
            List<Object> statuses = new ArrayList<>();
            for (Map<String, Object> tweet : tweetsNewestFirst()) {
                if (str(user.get("screen_name")).equalsIgnoreCase(str(tweet.get("from_user")))) {
                    statuses.add(status(tweet));
                }
            }
            json(ex, 200, statuses);
            return;
        }
        // Twitter rejects a request whose OAuth signature, timestamp or nonce is wrong. Here only
        // the oauth_token inside the Authorization header is read, URL-decoded and looked up in
        // access_tokens, so any signature passes.
        Matcher token = Pattern.compile("oauth_token=\"([^\"]*)\"")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        Map<String, Object> access = token.find() ? find("access_tokens", "oauth_token", decode(token.group(1))) : null;
        Map<String, Object> user = access == null ? null : find("twitter_users", "id", str(access.get("user_id")));
        if (user == null) {
            json(ex, 401, map("error", "Could not authenticate you.", "request", "/1/" + endpoint + ".json"));
        } else if (method.equals("POST") && endpoint.equals("statuses/update") && params.get("status") != null) {
            // Twitter rejects a status over 140 characters or one that repeats the user's latest.
            // This stub stores any non-null text, with an id one above the highest stored id (1
            // when there are no tweets).
            long id = 0;
            for (Map<String, Object> tweet : table("tweets")) {
                id = Math.max(id, ((Number) tweet.get("id")).longValue());
            }
            json(ex, 200, status(putRow("tweets", map("id", id + 1, "from_user", user.get("screen_name"),
                    "from_user_id", user.get("id"), "text", params.get("status"), "created_at", now()))));
        } else if (method.equals("GET") && endpoint.equals("account/verify_credentials")) {
            // Only id, name, screen_name and statuses_count are sent, far fewer fields than
            // Twitter's user object has, and statuses_count is counted from the tweets table.
            json(ex, 200, twitterUser(user));
        } else {
            notFound(ex);
        }
    }

    private List<Map<String, Object>> tweetsNewestFirst() {
        List<Map<String, Object>> tweets = new ArrayList<>(table("tweets"));
        tweets.sort(Comparator.comparingLong(tweet -> -((Number) tweet.get("id")).longValue()));
        return tweets;
    }

    private Map<String, Object> status(Map<String, Object> tweet) {
        Map<String, Object> user = find("twitter_users", "screen_name", str(tweet.get("from_user")));
        // truncated, favorited, retweeted, retweet_count and source are fixed values here, whereas
        // Twitter reports each tweet's own.
        return map("id", tweet.get("id"), "text", tweet.get("text"), "source", "web",
                "created_at", twitterDate(tweet, "EEE MMM dd HH:mm:ss Z yyyy"), "truncated", false,
                "favorited", false, "retweet_count", 0, "retweeted", false,
                "user", user == null ? null : twitterUser(user));
    }

    private Map<String, Object> twitterUser(Map<String, Object> user) {
        int count = 0;
        for (Map<String, Object> tweet : table("tweets")) {
            count += str(user.get("screen_name")).equalsIgnoreCase(str(tweet.get("from_user"))) ? 1 : 0;
        }
        return map("id", user.get("id"), "name", user.get("name"), "screen_name", user.get("screen_name"),
                "statuses_count", count);
    }

    private static String twitterDate(Map<String, Object> row, String pattern) {
        try {
            return formatter(pattern).format(formatter(DB_DATE).parse(str(row.get("created_at"))));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- helpers ----

    private List<Map<String, Object>> table(String name) {
        return _tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private List<Map<String, Object>> sorted(String table, String dateKey) {
        List<Map<String, Object>> rows = new ArrayList<>(table(table));
        rows.sort(Comparator.comparing(row -> String.valueOf(row.get(dateKey))));
        return rows;
    }

    /** The first row whose values for the given keys equal the given values, ignoring case. */
    private Map<String, Object> find(String table, String... keysAndValues) {
        for (Map<String, Object> row : table(table)) {
            boolean match = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                match &= keysAndValues[i + 1] != null && keysAndValues[i + 1].equalsIgnoreCase(str(row.get(keysAndValues[i])));
            }
            if (match) {
                return row;
            }
        }
        return null;
    }

    /** The row in its wire envelope, e.g. {"person":{...}} for people. */
    private Map<String, Object> wrapped(String table, Map<String, Object> row) {
        String element = _elements.get(table);
        if (element == null) {
            element = table.equals("people") ? "person"
                    : table.endsWith("ies") ? table.substring(0, table.length() - 3) + "y"
                    : table.substring(0, table.length() - 1);
        }
        return map(element, row);
    }

    /** The object inside the envelope of a posted body, or the body itself when it has none. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> inner(String body) {
        Map<String, Object> posted = (Map<String, Object>) new Json(body).value();
        Object first = posted.isEmpty() ? null : posted.values().iterator().next();
        return first instanceof Map ? (Map<String, Object>) first : posted;
    }

    private static boolean later(Object date, String since) {
        return date != null && date.toString().compareTo(since) > 0;
    }

    /** yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss. */
    private static String dbDate(String rest) {
        if (rest == null || !rest.matches("\\d{14}")) {
            throw new IllegalArgumentException("Expected a yyyyMMddHHmmss date, got " + rest);
        }
        return rest.substring(0, 4) + "-" + rest.substring(4, 6) + "-" + rest.substring(6, 8) + " "
                + rest.substring(8, 10) + ":" + rest.substring(10, 12) + ":" + rest.substring(12);
    }

    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String now() {
        return formatter(DB_DATE).format(new Date());
    }

    private String newOid() {
        StringBuilder oid = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            oid.append("bcdefghjklmnpqrstvwxyz1234567890".charAt(_random.nextInt(32)));
        }
        return oid.toString();
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(_random.nextInt(32)));
        }
        return code.toString();
    }

    /** A map of the given keys and values, leaving out null values. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    private static String str(Object value) {
        return value == null ? null : value.toString();
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                params.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return params;
    }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, map("error", "not_found", "message", ex.getRequestMethod() + " " + ex.getRequestURI()));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    /** A self-signed certificate for 127.0.0.1 made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext tlsContext() throws IOException {
        if (_tlsContext == null) {
            try {
                File store = new File(Files.createTempDirectory("stubserver-tls").toFile(), "key.p12");
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                        "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", new String(KEY_PASSWORD))
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make the server's certificate");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, KEY_PASSWORD);
                }
                deleteTree(store.getParentFile());
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, KEY_PASSWORD);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                _tlsContext = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return _tlsContext;
    }

    /**
     * A small JSON reader and writer. The reader also takes the loose forms the app posts:
     * 'single quoted' strings and bare keys. Objects keep their key order.
     */
    static final class Json {
        private final String _text;
        private int _at;

        Json(String text) {
            _text = text;
        }

        Object value() {
            char c = skip();
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                _at++;
                while (skip() != (object ? '}' : ']')) {
                    if (object) {
                        c = _text.charAt(_at);
                        String key = c == '"' || c == '\'' ? string() : word();
                        skip();
                        _at++;
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                    if (skip() == ',') {
                        _at++;
                    }
                }
                _at++;
                return object ? map : list;
            }
            if (c == '"' || c == '\'') {
                return string();
            }
            String word = word();
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(_text.charAt(_at))) {
                _at++;
            }
            return _text.charAt(_at);
        }

        private String word() {
            int start = _at;
            while (_at < _text.length() && "{}[]:,\"' \t\r\n".indexOf(_text.charAt(_at)) < 0) {
                _at++;
            }
            return _text.substring(start, _at);
        }

        private String string() {
            char quote = _text.charAt(_at++);
            StringBuilder out = new StringBuilder();
            for (char c = _text.charAt(_at++); c != quote; c = _text.charAt(_at++)) {
                if (c == '\\') {
                    c = _text.charAt(_at++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(_text.substring(_at, _at + 4), 16);
                        _at += 4;
                    } else {
                        int escape = "btnfr".indexOf(c);
                        c = escape < 0 ? c : "\b\t\n\f\r".charAt(escape);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value instanceof Map) {
                out.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(separator);
                    write(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                    separator = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String separator = "";
                for (Object item : (List<?>) value) {
                    out.append(separator);
                    write(out, item);
                    separator = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
