// Stand-in for Contentful: the Content Delivery API the real java-sdk calls (locales, content types, entries,
// assets with includes, field queries and locales) and the shop's Contentful-backed JSON feeds (banner and
// brand carousels, discount banner, twin teaser, app campaigns).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static shopserver.ShopServer.HttpError;
import static shopserver.ShopServer.Req;
import static shopserver.ShopServer.Res;
import static shopserver.ShopServer.obj;

/**
 * Serves Contentful Delivery API reads (space, locales, content types, entries with linked
 * includes, assets) built from the "contentful" section of the shop data, plus the shop's home
 * feeds. Unlike the real service, this class accepts any environment name in the path and never
 * checks the access token's value.
 */
final class Cms {
    private static final String CREATED = "2024-01-15T10:00:00.000Z";
    private final ShopServer s;
    private final JsonObject cf;
    /** Entries and assets by id; an entry with aliases is listed under each alias id too. */
    private final Map<String, JsonObject> entries = new LinkedHashMap<>();
    private final Map<String, JsonObject> assets = new LinkedHashMap<>();

    Cms(ShopServer s) {
        this.s = s;
        cf = s.data.getAsJsonObject("contentful");
        for (JsonObject e : Catalog.list(cf.getAsJsonArray("entries"))) {
            entries.put(e.get("id").getAsString(), e);
            if (e.has("aliases")) e.getAsJsonArray("aliases").forEach(a -> entries.put(a.getAsString(), e));
        }
        for (JsonObject a : Catalog.list(cf.getAsJsonArray("assets"))) assets.put(a.get("id").getAsString(), a);
    }

    void routes() {
        String env = "/spaces/([^/]+)/environments/([^/]+)/";
        s.on("GET", env + "locales", r -> array(r, locales(), null));
        s.on("GET", env + "content_types", r -> array(r, filter(r, contentTypes(), "ContentType"), null));
        s.on("GET", env + "entries", this::entries);
        s.on("GET", env + "assets", r -> {
            String locale = locale(r);
            List<JsonObject> items = new ArrayList<>();
            assets.keySet().forEach(id -> items.add(asset(id, locale)));
            return array(r, filter(r, items, "Asset"), null);
        });
        s.on("GET", "/spaces/([^/]+)", r -> {
            space(r);
            return Res.json(obj("sys", obj("type", "Space", "id", r.group(1)), "name", "Shop", "locales", locales()));
        });
        s.on("GET", "/contentful/banners", r -> {
            JsonArray slides = new JsonArray();
            for (JsonObject b : Catalog.list(s.data.getAsJsonObject("home").getAsJsonArray("banners"))) {
                String img = s.base + "img/banners/" + b.get("image").getAsString();
                slides.add(obj("middleImage", img, "middleImageAltText", b.get("alt"), "mobileImage", img, "mobileImageAltText", b.get("alt"),
                        "analyticsId", b.get("analyticsId"), "targetLink", s.base + b.get("target").getAsString().substring(1)));
            }
            return Res.json(obj("model", obj("slides", slides)));
        });
        s.on("GET", "/contentful/brands", r -> {
            JsonArray slides = new JsonArray();
            for (JsonObject b : Catalog.list(s.data.getAsJsonArray("brands"))) {
                String name = b.get("name").getAsString();
                slides.add(obj("brandLogoImage", s.base + "img/brands/" + b.get("logo").getAsString(), "brandLogoImageAltText", name,
                        "targetLink", s.base + "search?q=" + ShopServer.enc(name)));
            }
            return Res.json(obj("model", obj("slides", slides)));
        });
        s.on("GET", "/contentful/discount-banner", r -> Res.json(obj("model", s.data.getAsJsonObject("home").get("discount"))));
        s.on("GET", "/contentful/twin-teaser/([^/]+)/([^/]+)", this::twinTeaser);
        s.on("GET", "/contentful/app-campaigns/", this::campaigns);
    }

    // ---------------------------------------------------------------- CDA

    private void space(Req r) {
        if (!r.group(1).equals(cf.get("space").getAsString())) {
            throw new HttpError(404, error("NotFound", "The resource could not be found."));
        }
        String auth = r.header("Authorization");
        // Any Authorization value starting with "Bearer ", or any access_token parameter, passes
        // here, whereas the real service answers an unknown token with 401.
        if ((auth == null || !auth.startsWith("Bearer ")) && r.q("access_token") == null) {
            throw new HttpError(401, error("AccessTokenInvalid", "The access token you sent could not be found or is invalid."));
        }
    }

    private static JsonObject error(String id, String message) {
        return obj("sys", obj("type", "Error", "id", id), "message", message);
    }

    private JsonObject link(String type, String id) {
        return obj("sys", obj("type", "Link", "linkType", type, "id", id));
    }

    private JsonObject sys(String type, String id, String contentType, String locale) {
        // createdAt, updatedAt and revision are fixed, and the environment link always says master
        // whatever environment the path named, while the real service reports each resource's own
        // values and the requested environment.
        return obj("space", link("Space", cf.get("space").getAsString()), "id", id, "type", type, "createdAt", CREATED, "updatedAt", CREATED,
                "environment", link("Environment", "master"), "revision", 1,
                "contentType", contentType == null ? null : link("ContentType", contentType), "locale", locale);
    }

    private List<JsonObject> locales() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : Catalog.list(cf.getAsJsonArray("locales"))) {
            out.add(obj("code", l.get("code"), "name", l.get("name"), "default", l.has("default") && l.get("default").getAsBoolean(),
                    "fallbackCode", l.get("fallbackCode"), "sys", obj("id", l.get("code"), "type", "Locale", "version", 1)));
        }
        return out;
    }

    private String defaultLocale() {
        return locales().stream().filter(l -> l.get("default").getAsBoolean()).findFirst().orElseThrow().get("code").getAsString();
    }

    /** The requested locale: an exact code, else the first locale of the same language; unknown ones are refused. */
    private String locale(Req r) {
        String wanted = r.q("locale");
        if (wanted == null || wanted.isBlank()) return defaultLocale();
        // locale=* is refused with 400 here, while the real Delivery API answers it with every
        // localized field as a map from locale code to value.
        if (wanted.equals("*")) throw new HttpError(400, error("BadRequest", "locale=* is not served by this stand-in"));
        String lang = wanted.split("[-_]")[0];
        String match = null;
        for (JsonObject l : locales()) {
            String code = l.get("code").getAsString();
            if (code.equalsIgnoreCase(wanted.replace('_', '-'))) return code;
            if (match == null && code.split("-")[0].equalsIgnoreCase(lang)) match = code;
        }
        if (match == null) throw new HttpError(400, error("BadRequest", "Unknown locale: " + wanted));
        return match;
    }

    private List<JsonObject> contentTypes() {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> t : cf.getAsJsonObject("types").entrySet()) {
            JsonArray fields = new JsonArray();
            String display = null;
            for (JsonElement def : t.getValue().getAsJsonArray()) {
                String[] d = def.getAsString().split(":");
                if (display == null && d[1].equals("Symbol")) display = d[0];
                JsonObject f = obj("id", d[0], "name", d[0], "type", d[1], "localized", Arrays.asList(d).contains("localized"),
                        "required", false, "disabled", false, "omitted", false, "validations", new JsonArray());
                if (d[1].equals("Link")) f.addProperty("linkType", d[2]);
                if (d[1].equals("Array")) f.add("items", obj("type", "Link", "linkType", d[2], "validations", new JsonArray()));
                fields.add(f);
            }
            out.add(obj("sys", sys("ContentType", t.getKey(), null, null), "displayField", display, "name", t.getKey(),
                    "description", "", "fields", fields));
        }
        return out;
    }

    /** A field value in the given locale: plain values are the same in every locale; locale maps fall back to the default. */
    private JsonElement localized(JsonElement value, String locale) {
        if (value.isJsonObject()) {
            JsonObject byLocale = value.getAsJsonObject();
            // Falls straight back to the default locale and ignores each locale's fallbackCode,
            // whereas the real Delivery API walks the fallbackCode chain and leaves the field out
            // when that chain ends without a value.
            return byLocale.has(locale) ? byLocale.get(locale) : byLocale.get(defaultLocale());
        }
        return value;
    }

    private JsonObject typeField(String type, String field) {
        for (JsonElement def : cf.getAsJsonObject("types").getAsJsonArray(type)) {
            String[] d = def.getAsString().split(":");
            if (d[0].equals(field)) return obj("type", d[1], "linkType", d.length > 2 ? d[2] : null);
        }
        return obj("type", "Symbol");
    }

    private JsonObject entry(String id, String locale) {
        JsonObject e = entries.get(id);
        String type = e.get("type").getAsString();
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject("fields").entrySet()) {
            JsonElement value = localized(f.getValue(), locale);
            if (value == null) continue;
            JsonObject def = typeField(type, f.getKey());
            if (def.get("type").getAsString().equals("Link")) {
                value = link(def.get("linkType").getAsString(), value.getAsString());
            } else if (def.get("type").getAsString().equals("Array") && def.has("linkType")) {
                JsonArray links = new JsonArray();
                for (JsonElement target : value.getAsJsonArray()) links.add(link(def.get("linkType").getAsString(), target.getAsString()));
                value = links;
            }
            fields.add(f.getKey(), value);
        }
        return obj("metadata", obj("tags", new JsonArray()), "sys", sys("Entry", id, type, locale), "fields", fields);
    }

    private JsonObject asset(String id, String locale) {
        JsonObject a = assets.get(id);
        String file = a.get("file").getAsString();
        // Every asset is reported as a 1024-byte image/png with an absolute URL under the shop's
        // base, where the real API gives each file's own size and MIME type and a
        // protocol-relative URL.
        return obj("metadata", obj("tags", new JsonArray()), "sys", sys("Asset", id, null, locale), "fields", obj("title", a.get("title"),
                "description", "", "file", obj("url", s.base + "img/contentful/" + file, "fileName", file, "contentType", "image/png",
                        "details", obj("size", 1024, "image", obj("width", a.get("width"), "height", a.get("height"))))));
    }

    /** The value a query path like "sys.id", "sys.contentType.sys.id" or "fields.brand" names in a resource. */
    private static JsonElement at(JsonObject item, String path) {
        JsonElement cur = item;
        for (String part : path.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) return null;
            cur = cur.getAsJsonObject().get(part);
        }
        if (cur != null && cur.isJsonObject() && cur.getAsJsonObject().has("sys")) return at(cur.getAsJsonObject(), "sys.id");
        return cur;
    }

    private static boolean equalsValue(JsonElement v, String wanted) {
        if (v == null || v.isJsonNull()) return false;
        if (v.isJsonArray()) {
            for (JsonElement x : v.getAsJsonArray()) if (equalsValue(x, wanted)) return true;
            return false;
        }
        if (v.isJsonObject()) return equalsValue(at(v.getAsJsonObject(), "sys.id"), wanted);
        return v.getAsString().equals(wanted);
    }

    /** Applies the CDA search parameters: equality, [ne], [in], [nin], [exists], [match], order, skip and limit. */
    private List<JsonObject> filter(Req r, List<JsonObject> items, String kind) {
        List<JsonObject> out = new ArrayList<>(items);
        for (Map.Entry<String, String> q : r.query.entrySet()) {
            String key = q.getKey();
            if (!key.startsWith("sys.") && !key.startsWith("fields.")) continue;
            if (key.startsWith("fields.") && kind.equals("Entry") && r.q("content_type") == null) {
                throw new HttpError(400, error("InvalidQuery", "A content type is required to search on fields"));
            }
            String op = key.contains("[") ? key.substring(key.indexOf('[') + 1, key.length() - 1) : "";
            String path = key.contains("[") ? key.substring(0, key.indexOf('[')) : key;
            List<String> values = Arrays.asList(q.getValue().split(","));
            out.removeIf(item -> {
                JsonElement v = at(item, path);
                return switch (op) {
                    case "" -> !equalsValue(v, q.getValue());
                    case "ne" -> equalsValue(v, q.getValue());
                    case "in" -> values.stream().noneMatch(x -> equalsValue(v, x));
                    case "nin" -> values.stream().anyMatch(x -> equalsValue(v, x));
                    case "exists" -> (v != null && !v.isJsonNull()) != Boolean.parseBoolean(q.getValue());
                    case "match" -> v == null || !v.toString().toLowerCase(Locale.ROOT).contains(q.getValue().toLowerCase(Locale.ROOT));
                    // Only equality, ne, in, nin, exists and match are known here, so lt, lte, gt,
                    // gte and all, which the real Delivery API accepts, fail with 400. match is a
                    // case-insensitive substring test on the value's JSON text rather than the
                    // real full-text word search.
                    default -> throw new HttpError(400, error("InvalidQuery", "Unsupported operator " + op));
                };
            });
        }
        String order = r.q("order");
        if (order != null) {
            boolean desc = order.startsWith("-");
            String path = desc ? order.substring(1) : order;
            // Takes one order path and compares values as strings, so 10 sorts before 9, while the
            // real Delivery API sorts numbers by value and accepts a comma-separated list of
            // orders. A list such as sys.createdAt,sys.id finds no value here, so every item
            // compares equal and the order stays unchanged.
            Comparator<JsonObject> cmp = Comparator.comparing(item -> {
                JsonElement v = at(item, path);
                return v == null || v.isJsonNull() ? "" : v.getAsString();
            });
            out.sort(desc ? cmp.reversed() : cmp);
        }
        return out;
    }

    private Res entries(Req r) {
        String locale = locale(r);
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : entries.entrySet()) {
            if (e.getKey().equals(e.getValue().get("id").getAsString()) || r.q("sys.id") != null || r.q("sys.id[in]") != null) {
                all.add(entry(e.getKey(), locale));
            }
        }
        String type = r.q("content_type");
        if (type != null && !cf.getAsJsonObject("types").has(type)) throw new HttpError(400, error("InvalidQuery", "Unknown content type " + type));
        if (type != null) all.removeIf(e -> !at(e, "sys.contentType").getAsString().equals(type));
        List<JsonObject> items = filter(r, all, "Entry");
        String select = r.q("select");
        if (select != null) {
            List<String> keep = Arrays.asList(select.split(","));
            for (JsonObject item : items) {
                if (!keep.contains("fields")) item.getAsJsonObject("fields").keySet().removeIf(f -> !keep.contains("fields." + f));
            }
        }
        int depth = Math.min(10, r.intQ("include", 1));
        Map<String, JsonObject> inclEntries = new LinkedHashMap<>();
        Map<String, JsonObject> inclAssets = new LinkedHashMap<>();
        List<JsonObject> level = new ArrayList<>(items);
        for (int d = 0; d < depth && !level.isEmpty(); d++) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject item : level) {
                for (JsonElement value : item.getAsJsonObject("fields").entrySet().stream().map(Map.Entry::getValue).toList()) {
                    List<JsonElement> candidates = value.isJsonArray() ? value.getAsJsonArray().asList() : List.of(value);
                    for (JsonElement c : candidates) {
                        if (!c.isJsonObject() || !c.getAsJsonObject().has("sys")) continue;
                        JsonObject sys = c.getAsJsonObject().getAsJsonObject("sys");
                        String id = sys.get("id").getAsString();
                        if (sys.get("linkType").getAsString().equals("Asset") && assets.containsKey(id)) {
                            inclAssets.putIfAbsent(id, asset(id, locale));
                        } else if (sys.get("linkType").getAsString().equals("Entry") && entries.containsKey(id) && !inclEntries.containsKey(id)) {
                            JsonObject linked = entry(id, locale);
                            inclEntries.put(id, linked);
                            next.add(linked);
                        }
                    }
                }
            }
            level = next;
        }
        return array(r, items, obj("Entry", new ArrayList<>(inclEntries.values()), "Asset", new ArrayList<>(inclAssets.values())));
    }

    private Res array(Req r, List<JsonObject> items, JsonObject includes) {
        space(r);
        int skip = Math.max(0, r.intQ("skip", 0));
        int limit = Math.min(1000, Math.max(0, r.intQ("limit", 100)));
        List<JsonObject> page = items.stream().skip(skip).limit(limit).toList();
        return Res.json(obj("sys", obj("type", "Array"), "total", items.size(), "skip", skip, "limit", limit, "items", page, "includes", includes));
    }

    // ---------------------------------------------------------------- home feeds

    private Res twinTeaser(Req r) {
        String group = r.q("customer-group", "default");
        JsonObject fallback = null;
        for (JsonObject t : Catalog.list(s.data.getAsJsonObject("home").getAsJsonArray("twinTeasers"))) {
            if (!t.get("productGroup").getAsString().equals(r.group(1)) || !t.get("zone").getAsString().equals(r.group(2))) continue;
            if (t.get("customerGroup").getAsString().equals(group)) fallback = t;
            else if (fallback == null && t.get("customerGroup").getAsString().equals("default")) fallback = t;
        }
        if (fallback == null) throw new HttpError(404, obj("message", "no teaser for this product group and zone"));
        JsonObject left = fallback.getAsJsonObject("left").deepCopy(), right = fallback.getAsJsonObject("right").deepCopy();
        for (JsonObject slide : List.of(left, right)) {
            slide.addProperty("image", s.base + "img/teasers/" + slide.get("image").getAsString());
            slide.addProperty("targetLink", s.base + slide.get("targetLink").getAsString().substring(1));
        }
        return Res.json(obj("model", obj("leftSlide", left, "rightSlide", right)));
    }

    /** Campaigns running now, as {campaigns:[{campaignId:{siteId:{lang-REGION:campaign}}}]} for every listed site and language. */
    private Res campaigns(Req r) {
        Instant now = Instant.now();
        JsonArray list = new JsonArray();
        for (JsonObject c : Catalog.list(s.data.getAsJsonArray("campaigns"))) {
            if (now.isBefore(Instant.parse(c.get("from").getAsString())) || now.isAfter(Instant.parse(c.get("until").getAsString()))) continue;
            JsonObject bySite = new JsonObject();
            for (Map.Entry<String, JsonElement> site : s.data.getAsJsonObject("sites").entrySet()) {
                if (site.getKey().equals("default")) continue;
                JsonObject row = site.getValue().getAsJsonObject();
                List<JsonElement> languages = row.has("languages") ? row.getAsJsonArray("languages").asList() : List.of(row.get("language"));
                JsonObject byLocale = new JsonObject();
                for (JsonElement lang : languages) {
                    String locale = lang.getAsString() + "-" + row.get("region").getAsString();
                    JsonObject campaign = c.deepCopy();
                    campaign.addProperty("locale", locale);
                    for (String img : List.of("logo", "backgroundImagePortrait", "backgroundImageLandscape")) {
                        campaign.addProperty(img, s.base + "img/campaigns/" + c.get(img).getAsString());
                    }
                    campaign.addProperty("targetLink", s.base + c.get("targetLink").getAsString().substring(1));
                    byLocale.add(locale, campaign);
                }
                bySite.add(site.getKey(), byLocale);
            }
            list.add(obj(c.get("campaignId").getAsString(), bySite));
        }
        return Res.json(obj("campaigns", list));
    }
}
