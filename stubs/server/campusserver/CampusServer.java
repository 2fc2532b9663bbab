/*
 * Stand-in for the app's own campus server, which cannot be had: a small in-memory HTTP server
 * (the JDK's com.sun.net.httpserver, JSON through Jackson 1) on 127.0.0.1 that answers the
 * endpoints of http.ApiEndpoint and http.CampusApiPaths the way http.HttpManager calls them:
 * the path with its #..# parts filled, string form fields in the query string, files as
 * multipart parts, JSON bodies as application/json, and "Authorization: Basic
 * base64(mobile:password)" for the signed-in user. Answers are JSON in the shapes of
 * model.server ("status" "0" on success) and come only from what earlier requests stored.
 * Operators' content comes from a data file (Content, stubs/server/content.json).
 * Start: java campusserver.CampusServer [port] (default 8089, the app's web_server_port); the push
 * server (Push) then listens on the app's xmpp_server_port, 5222.
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CampusServer {

    static final ObjectMapper JSON = new ObjectMapper();

    /** A handler's answer: the JSON body of a 200 reply. */
    interface Handler {
        Map<String, Object> handle(Request request) throws Exception;
    }

    /** Thrown by a handler for a reply with another HTTP code and no body. */
    static class HttpError extends Exception {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final boolean auth;
        final Handler handler;
        /** A GET that a visitor, user "0", reads without sign-in (visitorRoute). */
        boolean visitor;

        Route(String method, String template, boolean auth, Handler handler) {
            this.method = method;
            this.segments = split(template.split("\\?")[0]);
            this.auth = auth;
            this.handler = handler;
        }

        /** Literal segments as '1', placeholders as '0': the higher key is the closer match. */
        String key() {
            StringBuilder sb = new StringBuilder();
            for (String s : segments) {
                sb.append(s.startsWith("#") ? '0' : '1');
            }
            return sb.toString();
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<String, String>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("#")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<Route>();
    /**
     * Shared by the stand-ins that one JVM starts in turn, so that ids never repeat: the app keeps
     * its sync marks (the newest notice id seen, ...) from an earlier run, and a repeated id would
     * hide a later run's records behind them.
     */
    private static long lastId = 1000;

    final Accounts accounts;
    final Spaces spaces;
    final Files files;
    final Social social;
    final Groups groups;
    final Profiles profiles;
    final Visits visits;
    final Clubs clubs;
    final Content content;
    final Activities activities;
    final Schools schools;
    final UserSettings userSettings;
    final Wifi wifi;
    final Complaints complaints;
    final FunnyTests funnyTests;
    final Ranks ranks;
    final Updates updates;
    final Apps apps;
    final Orders orders;
    final Search search;
    final Pk pk;
    final Commodities commodities;
    final Contests contests;
    final Nearby nearby;
    final Gossip gossip;
    final Credits credits;
    final Invites invites;
    final News news;
    final Games games;
    final Adverts adverts;
    final Photos photos;
    final Pieces pieces;
    final Pairs pairs;
    final Push push;

    public CampusServer(int port) throws IOException {
        this(port, Content.DEFAULT);
    }

    /** A stand-in that reads the operators' content from the given data file. */
    public CampusServer(int port, File contentFile) throws IOException {
        content = new Content(contentFile);
        push = new Push(this, port == 0 ? 0 : Push.PORT);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        accounts = new Accounts(this);
        files = new Files(this);
        spaces = new Spaces(this);
        social = new Social(this);
        groups = new Groups(this);
        profiles = new Profiles(this);
        visits = new Visits(this);
        clubs = new Clubs(this);
        activities = new Activities(this);
        schools = new Schools(this);
        userSettings = new UserSettings(this);
        wifi = new Wifi(this);
        complaints = new Complaints(this);
        funnyTests = new FunnyTests(this);
        ranks = new Ranks(this);
        updates = new Updates(this);
        apps = new Apps(this);
        orders = new Orders(this);
        search = new Search(this);
        pk = new Pk(this);
        commodities = new Commodities(this);
        contests = new Contests(this);
        nearby = new Nearby(this);
        gossip = new Gossip(this);
        credits = new Credits(this);
        invites = new Invites(this);
        news = new News(this);
        games = new Games(this);
        adverts = new Adverts(this);
        photos = new Photos(this);
        pieces = new Pieces(this);
        pairs = new Pairs(this);
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = new CampusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("campus server on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        http.start();
        push.start();
    }

    public void stop() {
        http.stop(0);
        push.stop();
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    void route(String method, String template, boolean auth, Handler handler) {
        routes.add(new Route(method, template, auth, handler));
    }

    /**
     * A GET of public content that a visitor reads too: ActNewMain signed out asks as user "0"
     * with no credentials (LoochaSettings.readLoginUserId), and user "0" needs no sign-in here;
     * any other user signs in as on route(). What writes stays signed-in only.
     */
    void visitorRoute(String template, Handler handler) {
        Route route = new Route("GET", template, true, handler);
        route.visitor = true;
        routes.add(route);
    }

    static synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** A success body with the given key/value pairs. */
    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", "0");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    /** A refusal the app reads from "status" (with HTTP 200), with a message in "response". */
    static Map<String, Object> fail(String status, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", status);
        body.put("response", message);
        return body;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String[] path = split(ex.getRequestURI().getRawPath());
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i], "UTF-8");
            }
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.length >= 2 && "files".equals(path[0])) {
                files.download(ex, path[1]);
                return;
            }
            if ("GET".equals(method) && path.length == 2 && "download".equals(path[0])) {
                updates.download(ex, path[1]);
                return;
            }
            if ("GET".equals(method) && path.length == 2 && "news".equals(path[0])) {
                news.picture(ex, path[1]);
                return;
            }
            if ("GET".equals(method) && path.length == 2 && "adverts".equals(path[0])) {
                adverts.picture(ex, path[1]);
                return;
            }
            if ("GET".equals(method) && path.length >= 2 && ("rules".equals(path[0]) || "telecom".equals(path[0]))) {
                content.rulePage(ex, String.join("/", path));
                return;
            }
            if ("GET".equals(method) && path.length == 2 && "jigsaw".equals(path[0]) && "detail.html".equals(path[1])) {
                pieces.page(ex);
                return;
            }
            if ("GET".equals(method) && path.length == 2 && "activities".equals(path[0])) {
                activities.picture(ex, path[1]);
                return;
            }
            Route best = null;
            Map<String, String> vars = null;
            for (Route r : routes) {
                Map<String, String> m = r.match(method, path);
                if (m != null && (best == null || r.key().compareTo(best.key()) > 0)) {
                    best = r;
                    vars = m;
                }
            }
            if (best == null) {
                readAll(ex.getRequestBody()); // read, so the connection serves the client's next request
                send(ex, 404, null);
                return;
            }
            Request request = new Request(ex, vars, readAll(ex.getRequestBody()));
            Map<String, Object> body;
            synchronized (this) {
                if (best.auth && !(best.visitor && "0".equals(vars.get("user_id")))) {
                    request.user = accounts.authenticate(ex.getRequestHeaders().getFirst("Authorization"));
                    String userId = vars.get("user_id");
                    if (request.user == null || (userId != null && !userId.equals(request.user.get("id")))) {
                        throw new HttpError(401);
                    }
                }
                body = best.handler.handle(request);
            }
            send(ex, 200, JSON.writeValueAsBytes(body));
        } catch (HttpError e) {
            send(ex, e.code, null);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, e instanceof IOException ? 400 : 500, null);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        if (body != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** "mobile:password" from a Basic Authorization header, or null. */
    static String[] basicCredentials(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }
}
