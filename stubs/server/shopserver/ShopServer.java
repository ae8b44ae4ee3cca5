// Stand-in for the shop's servers (mobile API gateway, shop website, Keycloak, Contentful CDA): one small
// working HTTP server on 127.0.0.1 that answers the app's calls from the data in /shopdata.json.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the stand-in, routes requests to the area classes and keeps what clients sent for tests to read. */
public final class ShopServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** A 1x1 PNG served for every picture URL, so image loaders get a real image. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, List<JsonElement>> recorded = new LinkedHashMap<>();
    final JsonObject data;
    final String base;
    final Catalog catalog;
    final Carts carts;
    final Accounts accounts;
    final Cms cms;

    private ShopServer(JsonObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        catalog = new Catalog(this);
        carts = new Carts(this);
        accounts = new Accounts(this);
        cms = new Cms(this);
        on("GET", "/context/v1/sites/(\\d+)", this::context);
        on("GET", "/img/.*", r -> new Res(200, "image/png", PIXEL));
        on("GET", "/", r -> Res.html(200, "<html><body><h1>Shop</h1><p>Stand-in shop home page.</p></body></html>"));
        catalog.routes();
        carts.routes();
        accounts.routes();
        cms.routes();
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "shopserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on a free port of 127.0.0.1 with the shipped data. */
    public static ShopServer start() throws IOException {
        return start(0);
    }

    /** Starts a server with the shipped data on the given port of 127.0.0.1 (0: a free one). */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(loadData(), port);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/": the URL to give the app as its custom environment URL. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Takes an article off sale, as the shop does when it delists one: it leaves the catalog and every cart. */
    public synchronized void withdraw(int articleId) {
        catalog.articleById.remove(articleId);
        carts.drop(articleId);
    }

    /** Request bodies (or query maps) the app sent to a recording endpoint, oldest first. Kinds: search-events,
     *  reco-events, recently-viewed, feedback, in-app-feedback. */
    public synchronized List<JsonElement> recorded(String kind) {
        return new ArrayList<>(recorded.getOrDefault(kind, List.of()));
    }

    synchronized void record(String kind, JsonElement value) {
        recorded.computeIfAbsent(kind, k -> new ArrayList<>()).add(value);
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start();
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shopdata.json");
        if (in == null) {
            Path file = Path.of("stubs/server/shopdata.json");
            if (!Files.exists(file)) throw new IOException("shopdata.json is neither on the class path nor in stubs/server");
            in = Files.newInputStream(file);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    private record Route(String methods, Pattern pattern, Handler handler) {
    }

    /** Registers a handler for the methods ("GET|POST") and a regular expression over the decoded path. */
    void on(String methods, String regex, Handler handler) {
        routes.add(new Route(methods, Pattern.compile(regex), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(this, ex);
            res = dispatch(req);
        } catch (HttpError e) {
            res = Res.json(e.status, e.body);
        } catch (Exception e) {
            res = Res.json(500, obj("error", "internal", "message", String.valueOf(e)));
        }
        Headers h = ex.getResponseHeaders();
        for (String[] header : res.headers) h.add(header[0], header[1]);
        if (res.type != null) h.set("Content-Type", res.type);
        boolean noBody = res.body.length == 0 || res.status == 204 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private Res dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!("|" + route.methods + "|").contains("|" + req.method + "|")) continue;
            req.groups = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) req.groups[i] = m.group(i);
            synchronized (this) {
                return route.handler.handle(req);
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, obj("error", pathKnown ? "method not allowed" : "not found", "path", req.path));
    }

    // ---------------------------------------------------------------- context config

    /** The site's row of data.sites, or the default row for sites not listed. */
    JsonObject site(int siteId) {
        JsonObject sites = data.getAsJsonObject("sites");
        JsonObject s = sites.getAsJsonObject(String.valueOf(siteId));
        return s != null ? s : sites.getAsJsonObject("default");
    }

    JsonObject currency(int siteId) {
        return data.getAsJsonObject("currencies").getAsJsonObject(site(siteId).get("currency").getAsString());
    }

    /** Money as the site shows it, e.g. "12,99 €". */
    String money(int siteId, double value) {
        JsonObject c = currency(siteId);
        String number = String.format(Locale.ROOT, "%.2f", value).replace(".", c.get("decimalPoint").getAsString());
        String symbol = c.get("symbol").getAsString();
        return c.get("symbolAfterPrice").getAsBoolean() ? number + " " + symbol : symbol + " " + number;
    }

    private Res context(Req r) {
        r.needKey();
        int siteId = r.intGroup(1);
        JsonObject site = site(siteId);
        String[] locale = r.q("language", "").split("[_-]");
        String language = locale[0].isEmpty() ? site.get("language").getAsString() : locale[0].toLowerCase(Locale.ROOT);
        String web = base.substring(0, base.length() - 1);
        JsonObject paths = obj("home", "/", "search", "/search", "account", "/account", "bonusPoints", "/bonuspoints",
                "cart", "/checkout/cart", "reorder", "/reorder", "contact", "/contact", "logout", "/logout",
                "service", "/service", "passwordReminder", "/password-reminder", "register", "/register",
                "customerPictures", "/customer-pictures", "pictureUpload", "/picture-upload", "stockReminder", "/stock-reminder/{PDP_PATH}?variant={VARIANT_ID}",
                "shippingCosts", "/info/shipping", "dataProtectionPrivacy", "/info/privacy", "newsletter", "/newsletter",
                "loginPaths", site.has("loginPaths") ? site.get("loginPaths")
                        : obj("withoutSignup", arr(List.of("/login")), "withSignup", arr(List.of("/register"))),
                "stampCard", "/stampcard", "voucher", "/voucher",
                "telvoVik", site.has("vetSearch") && !site.get("vetSearch").getAsBoolean() ? null
                        : obj("home", "/vet", "faq", "/vet/faq", "help", "/vet/help", "terms", "/vet/terms"),
                "invitations", "/invitations", "magazine", web + "/magazine", "orderDetail", "/account/orders/detail",
                "imprint", "/imprint", "deleteAccount", "/account/delete", "reviewsDisclaimer", "/info/reviews",
                "productReviewFeedbackForm", "/review-form");
        JsonObject keycloak = obj("baseUrl", base + "auth/realms/customers/protocol/openid-connect/token",
                "loginWebsite", base + "auth/realms/customers/protocol/openid-connect/auth?client_id=" + Accounts.CLIENT_ID
                        + "&redirect_uri=" + enc(base + "sso-callback") + "&response_type=code&response_mode=fragment&scope=openid",
                "clientId", Accounts.CLIENT_ID, "redirectUrl", base + "sso-callback");
        JsonObject services = obj("firebaseDynamicLinkDomain", base + "links", "feedbackService", base,
                "shopProductApi", base + "product-api/", "shopCategoriesApi", base + "categories-api/",
                "pushNotificationService", base + "push/", "customerSettingsService", base + "settings/",
                "keycloak", keycloak, "seoCampaignTrackingApiV3", base + "om/", "basePictureUrl", base + "img/",
                "bonusPointsApi", base + "bonus-points/", "recommendationApi", base + "recommendations/",
                "zootopiaTrackingApi", base + "zootopia/", "couponProviderService", base + "coupon-provider/",
                "myPetProfileService", base + "pet-profiles/", "referAFriendApi", base + "refer-a-friend/",
                "contentful", obj("brandCarousel", base + "contentful/brands", "bannerCarousel", base + "contentful/banners",
                        "bannerCarouselBasePath", base + "img/banners/", "twinTeaser", base + "contentful/twin-teaser/",
                        "discountBanner", base + "contentful/discount-banner", "appCampaign", base + "contentful/app-campaigns/"),
                "magazineService", base + "magazine/", "orderQueryApi", base + "order-query/", "stampCardApi", base,
                "customerProfilingApi", base + "profiling/", "cartApi", base, "orderDeliveryStatusApi", base + "delivery-status/",
                "shippingFeesApi", base);
        JsonObject delivery = data.getAsJsonObject("delivery");
        return Res.json(obj(
                "website", obj("baseUrl", web, "language", language, "region", site.get("region").getAsString(),
                        "rootProductGroup", "shop", "paths", paths, "ctid", siteId,
                        "social", obj("instagram", web + "/social/instagram", "facebook", web + "/social/facebook")),
                "search", obj("baseUrl", base + "search-api/", "projectId", 1),
                "flags", obj("pdp", obj("showShippingCosts", true, "showPriceInfo", true)),
                "currency", currency(siteId),
                "services", services,
                "order", obj("minEdd", delivery.get("minEdd"), "maxEdd", delivery.get("maxEdd")),
                "userNotifications", new JsonArray(),
                "calvazoSearch", obj("calvazoSearchApi", base + "search-api/", "calvazoTrackingApi", base + "search-tracking/")));
    }

    // ---------------------------------------------------------------- JSON helpers

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(tree(item));
        return a;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> c) return arr(c);
        return GSON.toJsonTree(v);
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- request / response

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        HttpError(int status, JsonElement body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    static final class Req {
        final ShopServer server;
        final String method;
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final String body;
        String[] groups;

        Req(ShopServer server, HttpExchange ex) throws IOException {
            this.server = server;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            query = parseForm(ex.getRequestURI().getRawQuery());
            headers = ex.getRequestHeaders();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buffer);
            body = buffer.toString(StandardCharsets.UTF_8);
        }

        static Map<String, String> parseForm(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return map;
        }

        String q(String name) {
            return query.get(name);
        }

        String q(String name, String def) {
            String v = query.get(name);
            return v == null ? def : v;
        }

        int intQ(String name, int def) {
            try {
                return Integer.parseInt(q(name, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, obj("error", "bad number", "parameter", name));
            }
        }

        String group(int i) {
            return groups[i];
        }

        int intGroup(int i) {
            return Integer.parseInt(groups[i]);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The value of a cookie the client sent, or null. */
        String cookie(String name) {
            List<String> all = headers.get("Cookie");
            if (all == null) return null;
            for (String line : all) {
                for (String part : line.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return null;
        }

        /** The x-api-key header is required where the app's interfaces declare it. */
        void needKey() {
            String key = header("x-api-key");
            if (key == null || key.isBlank()) throw new HttpError(403, obj("message", "Forbidden: missing x-api-key"));
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // falls through to the error below
            }
            throw new HttpError(400, obj("error", "a JSON object body is required"));
        }

        Map<String, String> form() {
            return parseForm(body);
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(Object value) {
            return json(200, value);
        }

        static Res json(int status, Object value) {
            return new Res(status, "application/json;charset=UTF-8", GSON.toJson(tree(value)).getBytes(StandardCharsets.UTF_8));
        }

        static Res text(int status, String text) {
            return new Res(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Res html(int status, String html) {
            return new Res(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Res redirect(String location) {
            return new Res(302, null, new byte[0]).header("Location", location);
        }

        Res header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }
    }
}
