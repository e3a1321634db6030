// Stand-in for the app's backend (member API, news portal, image and share hosts): start, stop, routes, test calls.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend: the community member API (AbConstant.BASE_URL,
 * {@code /api/v1/member/...}), the news portal (BASE_QLWBURL, {@code /portal/*.do}), the image
 * host (BASEIMG_URL: uploads and the files they return) and the share host (BASESHARE_URL,
 * {@code /share/...}), all on one port on 127.0.0.1, with the data in memory seeded from
 * seed.json. The system property {@code community.server} = {@link #url()} points the app here.
 *
 * <p>Tests: {@code CommunityServer s = CommunityServer.start(0);} ... {@code s.stop();} and the
 * test calls below (SMS codes, house approval, pay results, reading what is stored).
 * Standalone: {@link Main}.
 *
 * <p>Extra hosts (door permissions, face, intercom) register their contexts or routes in
 * {@link Extras#register(CommunityServer)}.
 */
public final class CommunityServer {

    static final String API = "/api/v1/member";

    /** One endpoint: gets the request, gives the reply. */
    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class PatternRoute {
        final String method;
        final String[] segments;
        final Handler handler;

        PatternRoute(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Req r) {
            String[] parts = r.path.split("/");
            if (!method.equals(r.method) || parts.length != segments.length) {
                return false;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            r.pathVars.putAll(vars);
            return true;
        }
    }

    private final Store store;
    private final ExecutorService pool;
    private final HttpServer http;
    private final Front front;
    /** Routes without {id} segments: "GET /path" -> handler. These win over pattern routes. */
    private final Map<String, Handler> fixed = new HashMap<>();
    private final List<PatternRoute> patterns = new ArrayList<>();

    private CommunityServer(int port, File seed) throws IOException {
        store = Store.load(seed);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "community-server");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });

        MemberApi.register(this);
        HouseApi.register(this);
        HomeApi.register(this);
        OrderApi.register(this);
        PartyApi.register(this);
        SpeakApi.register(this);
        NeighbourApi.register(this);
        ServiceApi.register(this);
        PortalApi.register(this);
        FilesApi.register(this);
        Extras.register(this);

        http.start();
        try {
            front = new Front(port, http.getAddress().getPort(), pool);
        } catch (IOException e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
    }

    /** Starts the stand-in on the port (0: a free one) with the seed found beside the sources. */
    public static CommunityServer start(int port) throws IOException {
        return start(port, locateSeed());
    }

    public static CommunityServer start(int port, File seed) throws IOException {
        return new CommunityServer(port, seed);
    }

    public int port() {
        return front.port();
    }

    /** The base address, e.g. http://127.0.0.1:8092/ (the value for community.server). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        front.close();
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    Store store() {
        return store;
    }

    // ---- registration ------------------------------------------------------------------------

    void get(String path, Handler h) {
        route("GET", path, h);
    }

    void post(String path, Handler h) {
        route("POST", path, h);
    }

    void put(String path, Handler h) {
        route("PUT", path, h);
    }

    void delete(String path, Handler h) {
        route("DELETE", path, h);
    }

    /** Adds a route; {name} segments match any one segment, fixed routes are tried first. */
    void route(String method, String path, Handler h) {
        if (path.contains("{")) {
            patterns.add(new PatternRoute(method, path, h));
        } else {
            fixed.put(method + " " + path, h);
        }
    }

    /** Adds a raw JDK handler for every path under the prefix (for hosts with their own shape). */
    public void context(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, store);
            Reply reply;
            synchronized (store) {
                reply = answer(r);
            }
            reply.send(ex);
        } catch (Exception e) {
            e.printStackTrace();
            Reply.json(500, Store.GSON.toJsonTree(new String[]{"error", String.valueOf(e)})).send(ex);
        } finally {
            ex.close();
        }
    }

    private Reply answer(Req r) throws Exception {
        Handler h = fixed.get(r.method + " " + r.path);
        if (h == null && "HEAD".equals(r.method)) {
            h = fixed.get("GET " + r.path);
        }
        if (h == null) {
            for (PatternRoute p : patterns) {
                if (p.matches(r)) {
                    h = p.handler;
                    break;
                }
            }
        }
        if (h != null) {
            return h.handle(r);
        }
        if (r.path.startsWith(API + "/") || r.path.startsWith("/portal/")) {
            Reply none = Reply.envelope("404", "接口不存在: " + r.method + " " + r.path, null);
            return new Reply(404, none.contentType, none.body);
        }
        return FilesApi.serve(r);
    }

    // ---- calls for tests ---------------------------------------------------------------------

    /** The last SMS code issued for the phone and purpose ("1" register, "2" password, "3" login). */
    public String smsCode(String phone, String type) {
        synchronized (store) {
            return store.smsCode(phone, type);
        }
    }

    /** A new token for the member with this phone, as a login gives (null if there is none). */
    public String login(String phone) {
        synchronized (store) {
            JsonObject m = store.find("members", "phone", phone);
            return m == null ? null : store.newToken(m);
        }
    }

    /** The bindIds of house applications still pending. */
    public List<String> pendingHouseApplications() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject b : store.where("binds", "checkStatus", "0")) {
                out.add(Store.str(b, "bindId"));
            }
            return out;
        }
    }

    /** Approves one house application (as the property's admin would). */
    public boolean approveHouse(String bindId) {
        synchronized (store) {
            return HouseApi.approve(store, bindId);
        }
    }

    /** Approves every pending house application of the member with this phone; gives how many. */
    public int approveHouses(String phone) {
        synchronized (store) {
            JsonObject m = store.find("members", "phone", phone);
            int n = 0;
            for (JsonObject b : store.where("binds", "memberId", Store.str(m, "id"))) {
                if ("0".equals(Store.str(b, "checkStatus")) && HouseApi.approve(store, Store.str(b, "bindId"))) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * Records a successful payment of the order (what the pay provider's notice would do): the
     * order becomes paid and what it pays for takes effect. False if no such unpaid order.
     */
    public boolean recordPayResult(String orderNo) {
        synchronized (store) {
            return OrderApi.recordPayResult(store, orderNo);
        }
    }

    /** A copy of the stored rows of a table (e.g. "members", "binds", "orders", "trades"). */
    public List<JsonObject> rows(String table) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : store.rows(table)) {
                out.add(row.deepCopy());
            }
            return out;
        }
    }

    /** A copy of one stored row by its id (null if none). */
    public JsonObject row(String table, String id) {
        synchronized (store) {
            JsonObject row = store.find(table, id);
            return row == null ? null : row.deepCopy();
        }
    }

    /** Whether the member has the relation (e.g. "zan", "follow", "collection") to the target. */
    public boolean related(String kind, String memberId, String targetId) {
        synchronized (store) {
            return store.related(kind, memberId, targetId);
        }
    }

    /** The bytes stored under a returned file path, or null. */
    public byte[] file(String path) {
        synchronized (store) {
            return store.file(path);
        }
    }

    // ---- the seed file -----------------------------------------------------------------------

    /**
     * The system property community.seed if set, else stubs/server/seed.json found from the
     * working directory (or a parent), else beside the compiled classes' project.
     */
    static File locateSeed() throws IOException {
        String prop = System.getProperty("community.seed");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) {
                return f;
            }
        }
        try {
            File classes = new File(CommunityServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File dir = classes; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/server/seed.json");
                if (f.isFile()) {
                    return f;
                }
            }
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        throw new IOException("seed.json not found: set -Dcommunity.seed=/path/to/stubs/server/seed.json");
    }
}
