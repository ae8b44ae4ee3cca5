// Stand-in for the shop's catalog services: product API (products, product lists, reviews), shop categories
// header, Calvazo search/suggest/search tracking, and the magazine menu and article exports.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static shopserver.ShopServer.HttpError;
import static shopserver.ShopServer.Req;
import static shopserver.ShopServer.Res;
import static shopserver.ShopServer.obj;
import static shopserver.ShopServer.round2;

final class Catalog {
    static final class Cat {
        int id;
        String pet, title, path, picture, description;
        List<Cat> children = List.of();
        List<Cat> specials = List.of();
        transient Cat parent;
        transient int level;
        transient String searchTitle;
    }

    static final class Voucher {
        String type, label;
        double value;
    }

    static final class Art {
        int id, variant;
        String name, unit, ean;
        double price, amount, weight;
        Double oldPrice;
        Integer stock;
        List<Integer> quantities;
        List<JsonObject> analysis;
        Voucher voucher;
        transient Product product;

        /** The drop-down's entries: its position is the quantity, so 0 (none) comes first; null when sold singly. */
        List<String> steps() {
            return quantities == null ? null : Stream.concat(Stream.of(0), quantities.stream()).map(String::valueOf).toList();
        }

        int maxCount(int limit) {
            return stock == null ? limit : Math.min(stock, limit);
        }

        double unitPrice() {
            return amount > 0 ? round2(price / amount) : price;
        }
    }

    static final class Review {
        String name, title, text, date;
        int rating;
    }

    static final class Product {
        int id, category;
        String brand, title, summary, description, ingredients, feeding, additionalInfo;
        @SerializedName("new")
        boolean isNew;
        List<String> pictures = List.of();
        List<JsonObject> analysis, documents;
        List<String> videos = List.of();
        List<Art> articles = List.of();
        List<Review> reviews = List.of();
        transient Cat cat;

        double minPrice() {
            return articles.stream().mapToDouble(a -> a.price).min().orElse(0);
        }

        double avgRating() {
            return reviews.stream().mapToInt(r -> r.rating).average().orElse(0);
        }

        boolean reduced() {
            return articles.stream().anyMatch(a -> a.oldPrice != null);
        }
    }

    private final ShopServer s;
    final List<Cat> categories;
    final List<Product> products;
    final Map<Integer, Cat> catById = new LinkedHashMap<>();
    final Map<Integer, Art> articleById = new LinkedHashMap<>();
    private final Map<String, String> petTitles = new LinkedHashMap<>();
    /** The categories header names pets in the plural, upper case (DOGS, CATS), as search home reads them. */
    private final Map<String, String> petPlurals = new LinkedHashMap<>();

    Catalog(ShopServer s) {
        this.s = s;
        categories = ShopServer.GSON.fromJson(s.data.get("categories"), new TypeToken<List<Cat>>() {}.getType());
        products = ShopServer.GSON.fromJson(s.data.get("products"), new TypeToken<List<Product>>() {}.getType());
        for (JsonObject pet : list(s.data.getAsJsonArray("petTypes"))) {
            petTitles.put(pet.get("key").getAsString(), pet.get("title").getAsString());
            petPlurals.put(pet.get("key").getAsString(), pet.get("slug").getAsString().toUpperCase(Locale.ROOT));
        }
        for (Cat c : categories) index(c, null, 2);
        for (Product p : products) {
            p.cat = catById.get(p.category);
            for (Art a : p.articles) {
                a.product = p;
                articleById.put(a.id, a);
            }
        }
    }

    private void index(Cat c, Cat parent, int level) {
        c.parent = parent;
        c.level = level;
        if (parent != null) c.pet = parent.pet;
        c.searchTitle = (parent == null ? petTitles.get(c.pet) : parent.searchTitle) + "|" + c.title;
        catById.put(c.id, c);
        for (Cat child : c.children) index(child, c, level + 1);
        for (Cat special : c.specials) {
            special.pet = c.pet;
            special.level = level + 1;
        }
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    void routes() {
        s.on("GET", "/product-api/v1/sites/(\\d+)/([^/]+)/products/([^/]+)", this::product);
        s.on("GET", "/product-api/v1/sites/(\\d+)/([^/]+)/products-list", this::productList);
        s.on("GET", "/product-api/v1/sites/(\\d+)/([^/]+)/products/([^/]+)/feedback/reviews", this::reviews);
        s.on("GET", "/categories-api/v1/header/(\\d+)/([^/]+)", this::header);
        s.on("GET", "/search-api/v1/sites/(\\d+)/([^/]+)/search", this::search);
        s.on("GET", "/search-api/v1/sites/(\\d+)/([^/]+)/suggest", this::suggest);
        s.on("POST", "/v1/search-events", r -> {
            JsonObject event = r.json();
            if (!event.has("event")) throw new HttpError(400, obj("error", "event is required"));
            s.record("search-events", event);
            return Res.json(202, obj("status", "accepted"));
        });
        s.on("GET", "/magazine/menu-export/v4/(\\d+)", this::menuExport);
        s.on("GET", "/magazine/article-export/v3/(\\d+)", this::articleExport);
        s.on("GET", "/recommendations/v1/sites/(\\d+)/([^/]+)/recommendations", this::recommendations);
    }

    // ---------------------------------------------------------------- recommendations

    /** Products for a page: others of the same category and pet for product_ids; the brands (else every product) of
     *  pet_type for a brand request; else the best rated. Best rated first, at most 10, as one container. */
    private Res recommendations(Req r) {
        String page = r.q("page_type", "");
        String visitor = r.header("x-visitor-id");
        if (page.isBlank() || visitor == null || visitor.isBlank()) throw new HttpError(400, obj("error", "page_type and x-visitor-id are required"));
        int siteId = r.intGroup(1);
        List<Product> given = new ArrayList<>();
        for (String id : r.q("product_ids", "").split(",")) {
            Product p = id.isBlank() ? null : productByShopId(id);
            if (p != null) given.add(p);
        }
        List<String> brands = Arrays.stream(r.q("brands", "").split(",")).map(b -> b.trim().toLowerCase(Locale.ROOT)).filter(b -> !b.isEmpty()).toList();
        String petType = r.q("pet_type");
        String caption = given.isEmpty() ? (petType == null ? "Popular products" : "Recommended for your pet") : "Similar products";
        List<Product> picked = products.stream()
                .filter(p -> !given.contains(p))
                .filter(p -> given.isEmpty() || given.stream().anyMatch(g -> g.category == p.category || pet(g).equals(pet(p))))
                .filter(p -> petType == null || petMatches(pet(p), petType))
                .filter(p -> brands.isEmpty() || brands.contains(p.brand.toLowerCase(Locale.ROOT)))
                .sorted((a, b) -> Double.compare(b.avgRating(), a.avgRating())).limit(10).toList();
        String currency = s.currency(siteId).get("code").getAsString();
        JsonArray items = new JsonArray();
        for (Product p : picked) {
            Art a = p.articles.stream().min((x, y) -> Double.compare(x.price, y.price)).orElseThrow();
            double before = a.oldPrice != null ? a.oldPrice : a.price;
            items.add(obj("as_id", items.size() + 1, "before_price", before, "before_price_label", a.oldPrice != null ? s.money(siteId, a.oldPrice) : "",
                    "currency", currency, "current_price", a.price, "current_price_label", s.money(siteId, a.price),
                    "unit_price_label", "per " + a.unit, "image", picture(p.pictures.get(0), 200), "link", p.cat.path + "/" + p.id,
                    "product_id", p.id, "product_name", p.title, "rating", (int) Math.round(p.avgRating()),
                    "tracking_id", page + "-" + p.id, "unit", a.unit, "unit_price", s.money(siteId, a.unitPrice()), "variant_id", a.variant));
        }
        JsonArray containers = new JsonArray();
        if (!items.isEmpty()) containers.add(obj("caption", caption, "name", page, "recommendations", items));
        return Res.json(containers);
    }

    Product productByShopId(String id) {
        for (Product p : products) if (String.valueOf(p.id).equals(id.trim())) return p;
        return null;
    }

    String picture(String file, int size) {
        return s.base + "img/p/" + (size > 0 ? size + "/" : "") + file;
    }

    String pet(Product p) {
        return catById.get(p.category).pet;
    }

    // ---------------------------------------------------------------- products

    JsonObject priceJson(Art a, String currency) {
        JsonObject price = obj("currency", currency, "type", a.oldPrice != null ? "SUPPLIER_REDUCED" : "STANDARD", "value", a.price,
                "unit", obj("name", a.unit, "unitPrice", a.unitPrice()));
        if (a.oldPrice != null) {
            price.addProperty("nonReducedValue", a.oldPrice);
            price.addProperty("reducedValue", a.price);
        }
        return price;
    }

    JsonObject voucherJson(Art a) {
        return a.voucher == null ? null : obj("articleId", a.id, "voucherValue", a.voucher.value, "voucherType", a.voucher.type,
                "voucherLabel", a.voucher.label, "articleBasedVoucherApplied", false);
    }

    JsonObject detail(Product p, int siteId, String locale, boolean feedback, boolean voucherPricing) {
        String currency = s.currency(siteId).get("code").getAsString();
        JsonArray articles = new JsonArray();
        for (Art a : p.articles) {
            int max = a.maxCount(s.data.getAsJsonObject("delivery").get("maxPerArticle").getAsInt());
            articles.add(obj("id", a.id, "variantId", a.variant, "available", max > 0, "whileStockLasts", a.stock != null && a.stock > 0 && a.stock < 10,
                    "description", a.name, "price", priceJson(a, currency), "ean13", a.ean,
                    "articleVoucherPrice", !voucherPricing ? null : a.voucher == null ? obj("articleId", a.id, "articleBasedVoucherApplied", false) : voucherJson(a), "analysis", a.analysis,
                    "selectionSteps", a.steps()));
        }
        JsonArray pictures = new JsonArray();
        for (String file : p.pictures) {
            pictures.add(obj("base", picture(file, 0), "full", picture(file, 1000), "thumbnail", picture(file, 140),
                    "detail", picture(file, 400), "review", picture(file, 200)));
        }
        JsonArray videos = new JsonArray();
        for (String id : p.videos) {
            videos.add(obj("type", "youtube", "youtubeId", id));
            // a video is shown among the pictures, with the first picture as its still
            pictures.add(obj("base", picture(p.pictures.get(0), 0), "full", picture(p.pictures.get(0), 1000), "youtubeLink", id));
        }
        JsonObject product = obj("id", p.id, "shopIdentifier", String.valueOf(p.id), "title", p.title, "brand", p.brand,
                "summary", p.summary, "description", p.description, "ingredientsText", p.ingredients,
                "feedingRecommendationText", p.feeding, "analysis", p.analysis, "articles", articles,
                "documents", p.documents == null ? List.of() : p.documents, "videos", videos, "locale", locale,
                "additionalInfo", p.additionalInfo == null ? null : obj("link", s.base + p.additionalInfo.substring(1)), "path", p.cat.path + "/" + p.id,
                "mainCategoryId", p.category, "dsoProduct", false, "newProduct", p.isNew, "groupId", p.cat.parent.id,
                "priceAggregate", obj("min", p.minPrice(), "currency", currency), "pictures", pictures, "siteId", siteId);
        List<Integer> comparable = products.stream().filter(o -> o != p && o.category == p.category).map(o -> o.id).toList();
        JsonObject model = obj("product", product, "productComparison", obj("comparableProductIds", comparable));
        if (feedback) model.add("feedbackAggregate", feedbackJson(p));
        if (voucherPricing) {
            List<JsonObject> vouchers = p.articles.stream().map(this::voucherJson).filter(v -> v != null).toList();
            model.add("articleVoucherPrice", obj("productShopIdentifier", String.valueOf(p.id), "shopArticles", vouchers));
        }
        return model;
    }

    JsonObject feedbackJson(Product p) {
        JsonObject byRating = new JsonObject();
        for (int i = 1; i <= 5; i++) {
            final int stars = i;
            byRating.addProperty(String.valueOf(i), p.reviews.stream().filter(r -> r.rating == stars).count());
        }
        // a product without reviews has no reviews per language
        return obj("averageRating", round2(p.avgRating()), "numberOfReviews", obj("total", p.reviews.size(),
                "perLanguage", p.reviews.isEmpty() ? null : obj("total", p.reviews.size(), "byRating", byRating)));
    }

    private Res product(Req r) {
        r.needKey();
        Product p = productByShopId(r.group(3));
        if (p == null) throw new HttpError(404, obj("product", obj("shopIdentifier", r.group(3)), "message", "product not found"));
        return Res.json(detail(p, r.intGroup(1), r.group(2), Boolean.parseBoolean(r.q("includeFeedback", "true")),
                Boolean.parseBoolean(r.q("includeArticleVoucherPricing", "false"))));
    }

    private Res productList(Req r) {
        r.needKey();
        JsonArray ok = new JsonArray();
        JsonArray failed = new JsonArray();
        for (String id : r.q("products", "").split(",")) {
            if (id.isBlank()) continue;
            Product p = productByShopId(id);
            if (p != null) {
                ok.add(detail(p, r.intGroup(1), r.group(2), Boolean.parseBoolean(r.q("includeFeedback", "true")),
                        Boolean.parseBoolean(r.q("includeArticleVoucherPricing", "false"))));
            } else {
                JsonObject error = obj("shopIdentifier", id.trim());
                failed.add(obj("product", error, "feedbackAggregate", error, "shopIdentifier", id.trim()));
            }
        }
        return Res.json(obj("success_list", ok, "failure_list", failed));
    }

    private Res reviews(Req r) {
        r.needKey();
        Product p = productByShopId(r.group(3));
        if (p == null) throw new HttpError(404, obj("message", "product not found"));
        String sort = r.q("sort", "-date");
        Comparator<Review> order = sort.endsWith("rating") ? Comparator.comparingInt((Review v) -> v.rating) : Comparator.comparing((Review v) -> v.date);
        if (sort.startsWith("-")) order = order.reversed();
        int start = Math.max(0, r.intQ("start", 0));
        int limit = Math.max(0, r.intQ("limit", 100));
        return Res.json(p.reviews.stream().sorted(order).skip(start).limit(limit)
                .map(v -> obj("title", v.title, "text", v.text, "date", v.date, "rating", v.rating, "name", v.name)).toList());
    }

    // ---------------------------------------------------------------- shop categories header

    private JsonObject headerNode(Cat c, String type, boolean withAnimal) {
        String animal = petPlurals.get(c.pet);
        return obj("animalType", withAnimal ? animal : null, "type", type,
                "children", c.children.stream().map(x -> headerNode(x, null, false)).toList(),
                "specials", c.specials.stream().map(x -> headerNode(x, "SPECIAL", true)).toList(),
                "description", c.description == null ? c.title : c.description, "extId", c.id, "level", c.level,
                "path", c.path, "pictureFile", c.picture, "title", c.title, "whitespaceAfter", 0);
    }

    private Res header(Req r) {
        r.needKey();
        List<JsonObject> header = new ArrayList<>();
        List<Cat> allSpecials = new ArrayList<>();
        for (Cat c : categories) {
            header.add(headerNode(c, "CATEGORY", true));
            allSpecials.addAll(c.specials);
        }
        JsonObject offers = s.data.getAsJsonObject("offers");
        List<Cat> offerChildren = ShopServer.GSON.fromJson(offers.get("children"), new TypeToken<List<Cat>>() {}.getType());
        offerChildren.forEach(c -> c.level = 3);
        header.add(obj("animalType", null, "type", "OFFERS", "children", offerChildren.stream().map(x -> headerNode(x, null, false)).toList(),
                "specials", allSpecials.stream().map(x -> headerNode(x, "SPECIAL", true)).toList(),
                "description", offers.get("title"), "extId", offers.get("id"), "level", 2, "path", offers.get("path"),
                "pictureFile", offers.get("picture"), "title", offers.get("title"), "whitespaceAfter", 0));
        return Res.json(obj("header", header));
    }

    // ---------------------------------------------------------------- search

    static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
    }

    /** 0 when a query token has no word starting with it; otherwise a score weighting title over brand and category. */
    double score(Product p, List<String> tokens) {
        double total = 0;
        for (String t : tokens) {
            double best = 0;
            // a scanned barcode finds the product of its article
            if (words(p.title).stream().anyMatch(w -> w.startsWith(t)) || p.articles.stream().anyMatch(a -> t.equals(a.ean))) best = 3;
            else if (words(p.brand).stream().anyMatch(w -> w.startsWith(t))) best = 2;
            else if (words(p.cat.searchTitle + " " + p.summary).stream().anyMatch(w -> w.startsWith(t))) best = 1;
            if (best == 0) return 0;
            total += best;
        }
        return tokens.isEmpty() ? 1 : total;
    }

    static boolean petMatches(String pet, String wanted) {
        String a = pet.toLowerCase(Locale.ROOT), b = wanted.toLowerCase(Locale.ROOT).replaceAll("s$", "");
        return a.equals(b);
    }

    /** Parses "k=v1;v2|k2=v" into an ordered map. */
    static Map<String, List<String>> parseFilters(String f) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (f == null || f.isBlank()) return map;
        for (String part : f.split("\\|")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2 || kv[1].isEmpty()) continue;
            // a price range is one value "min;max"; other filters list their values separated by ';'
            boolean range = kv[0].equals("current_price") || kv[0].equals("price_per_kg");
            map.put(kv[0], new ArrayList<>(range ? List.of(kv[1]) : List.of(kv[1].split(";"))));
        }
        return map;
    }

    private boolean filterMatches(Product p, String key, List<String> values) {
        switch (key) {
            case "brand":
                return values.contains(p.brand);
            case "rating":
                int min = values.stream().mapToInt(Integer::parseInt).min().orElse(0);
                return !p.reviews.isEmpty() && p.avgRating() >= min;
            case "current_price":
            case "price_per_kg":
                String[] range = values.get(0).split(";");
                double lo = Double.parseDouble(range[0]);
                double hi = range.length > 1 && !range[1].equals("*") ? Double.parseDouble(range[1]) : Double.MAX_VALUE;
                boolean perKg = key.equals("price_per_kg");
                return p.articles.stream().anyMatch(a -> (!perKg || "kg".equals(a.unit)) && (perKg ? a.unitPrice() : a.price) >= lo
                        && (perKg ? a.unitPrice() : a.price) < hi);
            case "is_promotion":
                return values.contains(String.valueOf(p.reduced()));
            default:
                throw new HttpError(400, obj("error", "unknown filter", "filter", key));
        }
    }

    private Res search(Req r) {
        if (r.header("x-caller") == null) throw new HttpError(400, obj("error", "x-caller header is required"));
        int siteId = r.intGroup(1);
        List<String> tokens = words(r.q("q", ""));
        String pet = r.q("pet", "");
        String ct = r.q("ct", "");
        Map<String, List<String>> filters = parseFilters(r.q("f"));
        Map<Product, Double> scores = new LinkedHashMap<>();
        for (Product p : products) {
            double sc = score(p, tokens);
            if (sc > 0 && (pet.isBlank() || petMatches(pet(p), pet))) scores.put(p, sc);
        }
        Predicate<Product> inCategory = p -> ct.isBlank() || p.cat.searchTitle.equals(ct) || p.cat.searchTitle.startsWith(ct + "|");
        // each facet counts with every other filter applied; the category tree counts with all filters but ct
        List<Product> hits = scores.keySet().stream().filter(inCategory).filter(p -> matchesAll(p, filters, null)).collect(Collectors.toList());
        List<Product> forTree = scores.keySet().stream().filter(p -> matchesAll(p, filters, null)).toList();
        String o = r.q("o", "score");
        boolean desc = !"asc".equalsIgnoreCase(r.q("d", o.equals("current_price") ? "asc" : "desc"));
        Comparator<Product> order = switch (o) {
            case "current_price" -> Comparator.comparingDouble(Product::minPrice);
            case "rating" -> Comparator.comparingDouble(Product::avgRating);
            case "name" -> Comparator.comparing((Product p) -> p.title);
            default -> Comparator.comparingDouble(scores::get);
        };
        hits.sort((desc ? order.reversed() : order).thenComparingInt(p -> p.id));
        int size = Math.max(1, r.intQ("s", 100));
        int page = Math.max(1, r.intQ("p", 1));
        List<JsonObject> results = hits.stream().skip((long) (page - 1) * size).limit(size)
                .map(p -> resultJson(p, siteId, scores.get(p))).toList();
        return Res.json(obj(
                "categories", obj("all", petTree(forTree), "applied", ct.isBlank() ? null : ct),
                "filters", facets(scores.keySet().stream().filter(inCategory).toList(), filters, siteId),
                // no hits, no pagination
                "pagination", hits.isEmpty() ? null : obj("current_page", page, "docs_count", hits.size(), "page_size", size,
                        "pages_count", (hits.size() + size - 1) / size),
                "results", results, "rid", UUID.randomUUID().toString()));
    }

    private boolean matchesAll(Product p, Map<String, List<String>> filters, String except) {
        for (Map.Entry<String, List<String>> e : filters.entrySet()) {
            if (!e.getKey().equals(except) && !filterMatches(p, e.getKey(), e.getValue())) return false;
        }
        return true;
    }

    private List<JsonObject> petTree(List<Product> hits) {
        List<JsonObject> nodes = new ArrayList<>();
        for (Map.Entry<String, String> pet : petTitles.entrySet()) {
            long count = hits.stream().filter(p -> pet(p).equals(pet.getKey())).count();
            List<JsonObject> children = new ArrayList<>();
            for (Cat c : categories) if (c.pet.equals(pet.getKey())) children.addAll(categoryTree(hits, c, 2));
            if (count > 0) nodes.add(obj("child", children, "count", count, "level", 1, "search_title", pet.getValue(), "title", pet.getValue()));
        }
        return nodes;
    }

    private List<JsonObject> categoryTree(List<Product> hits, Cat c, int level) {
        long count = hits.stream().filter(p -> p.cat.searchTitle.equals(c.searchTitle) || p.cat.searchTitle.startsWith(c.searchTitle + "|")).count();
        if (count == 0) return List.of();
        List<JsonObject> children = new ArrayList<>();
        for (Cat child : c.children) children.addAll(categoryTree(hits, child, level + 1));
        return List.of(obj("child", children, "count", count, "level", level, "search_title", c.searchTitle, "title", c.title));
    }

    private JsonObject facets(List<Product> base, Map<String, List<String>> filters, int siteId) {
        String code = s.currency(siteId).get("code").getAsString();
        String symbol = s.currency(siteId).get("symbol").getAsString();
        List<JsonObject> all = new ArrayList<>();
        Map<String, String> titles = new LinkedHashMap<>(Map.of("brand", "Brand", "rating", "Rating", "current_price", "Price"));
        for (String key : List.of("brand", "rating", "current_price")) {
            List<Product> pool = base.stream().filter(p -> matchesAll(p, filters, key)).toList();
            List<JsonObject> values = new ArrayList<>();
            if (key.equals("brand")) {
                Set<String> brands = new LinkedHashSet<>();
                pool.stream().map(p -> p.brand).sorted().forEach(brands::add);
                for (String b : brands) values.add(obj("count", pool.stream().filter(p -> p.brand.equals(b)).count(), "title", b, "value", b));
            } else if (key.equals("rating")) {
                for (int stars = 4; stars >= 2; stars--) {
                    List<String> v = List.of(String.valueOf(stars));
                    long n = pool.stream().filter(p -> filterMatches(p, "rating", v)).count();
                    if (n > 0) values.add(obj("count", n, "title", stars + " stars and more", "value", String.valueOf(stars)));
                }
            } else if (!pool.isEmpty()) {
                // a price facet is a range: its two values are the lowest and highest whole price of the pool
                List<Double> prices = pool.stream().flatMap(p -> p.articles.stream()).map(a -> a.price).toList();
                for (double bound : new double[]{Math.floor(prices.stream().min(Double::compare).orElseThrow()),
                        Math.floor(prices.stream().max(Double::compare).orElseThrow()) + 1}) {
                    values.add(obj("currency", code, "currency_symbol", symbol, "title", s.money(siteId, bound),
                            "value", String.valueOf((int) bound)));
                }
            }
            if (!values.isEmpty() || filters.containsKey(key)) {
                all.add(obj("applied", filters.containsKey(key), "title", titles.get(key), "type", key, "values", values));
            }
        }
        // an applied price range is given as its two bounds
        List<JsonObject> applied = filters.entrySet().stream()
                .map(e -> obj("title", titles.getOrDefault(e.getKey(), e.getKey()), "type", e.getKey(), "values",
                        e.getKey().equals("current_price") ? List.of(e.getValue().get(0).split(";")) : e.getValue())).toList();
        return obj("all", all, "applied", applied);
    }

    private JsonObject resultJson(Product p, int siteId, double score) {
        int limit = s.data.getAsJsonObject("delivery").get("maxPerArticle").getAsInt();
        List<JsonObject> articles = new ArrayList<>();
        for (Art a : p.articles) {
            int max = a.maxCount(limit);
            List<Integer> allowed = a.quantities != null ? a.quantities : IntStream.rangeClosed(1, Math.min(max, 10)).boxed().toList();
            JsonObject voucher = a.voucher == null ? null : obj("discounted_price", discounted(a), "id", a.id, "label", a.voucher.label,
                    "type", a.voucher.type, "value", a.voucher.value);
            String unitLabel = s.money(siteId, a.unitPrice()) + " / " + a.unit;
            articles.add(obj("allowed_count", allowed, "article_id", a.id, "before_price", a.oldPrice,
                    "before_price_full", a.oldPrice == null ? null : s.money(siteId, a.oldPrice),
                    "before_price_label", a.oldPrice == null ? null : "RRP", "name", a.name, "out_of_stock", max == 0,
                    "price", a.price, "price_full", s.money(siteId, a.price), "price_label", s.money(siteId, a.price),
                    "price_per_kg", "kg".equals(a.unit) ? a.unitPrice() : null, "shop_identifier", p.id, "sort", a.price,
                    "unit", a.unit, "unit_price", a.unitPrice(), "unit_price_label", unitLabel, "variant_id", a.variant,
                    "visibility", "visible", "voucher", voucher));
        }
        JsonObject delivery = s.data.getAsJsonObject("delivery");
        String overlay = null;
        for (Art a : p.articles) {
            if (a.oldPrice != null) overlay = "-" + Math.round(100 * (1 - a.price / a.oldPrice)) + "%";
        }
        return obj("articles", articles, "brand", List.of(p.brand), "delivery_date_min", delivery.get("minEdd"),
                "delivery_date_max", delivery.get("maxEdd"), "is_new", p.isNew, "is_promotion", p.reduced(), "name", p.title,
                "overlay_text", overlay, "path", p.cat.path + "/" + p.id, "picture", picture(p.pictures.get(0), 300),
                "picture_count", p.pictures.size(), "product_id", p.id,
                "product_review_average", p.reviews.isEmpty() ? null : (int) Math.round(p.avgRating()),
                "product_review_count", p.reviews.isEmpty() ? null : p.reviews.size(), "score", score,
                "shop_identifier", p.id, "summary", p.summary);
    }

    static double discounted(Art a) {
        if (a.voucher == null) return a.price;
        return round2("ABSOLUTE".equals(a.voucher.type) ? a.price - a.voucher.value : a.price * (1 - a.voucher.value / 100.0));
    }

    // ---------------------------------------------------------------- suggest

    /** Wraps the parts of the words in text that start with a query token in <em></em>. */
    static String highlight(String text, List<String> tokens, boolean on) {
        if (!on) return text;
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("[\\p{L}\\p{N}]+").matcher(text);
        int last = 0;
        while (m.find()) {
            out.append(text, last, m.start());
            String word = m.group();
            String hit = tokens.stream().filter(t -> word.toLowerCase(Locale.ROOT).startsWith(t)).max(Comparator.comparingInt(String::length)).orElse(null);
            if (hit == null) out.append(word);
            else out.append("<em>").append(word, 0, hit.length()).append("</em>").append(word.substring(hit.length()));
            last = m.end();
        }
        return out.append(text.substring(last)).toString();
    }

    static boolean prefixMatch(String text, List<String> tokens) {
        List<String> w = words(text);
        return !tokens.isEmpty() && tokens.stream().allMatch(t -> w.stream().anyMatch(x -> x.startsWith(t)));
    }

    private Res suggest(Req r) {
        if (r.header("x-caller") == null) throw new HttpError(400, obj("error", "x-caller header is required"));
        String q = r.q("q", "");
        List<String> tokens = words(q);
        boolean hl = "1".equals(r.q("hl"));
        List<JsonObject> cats = new ArrayList<>();
        for (Cat c : catById.values()) {
            if (!prefixMatch(c.title, tokens)) continue;
            long count = products.stream().filter(p -> p.cat.searchTitle.startsWith(c.searchTitle)).count();
            String parent = c.searchTitle.substring(0, c.searchTitle.lastIndexOf('|')).replace("|", " > ");
            cats.add(obj("count", count, "display", highlight(c.title, tokens, hl), "group_title", highlight(c.title, tokens, hl),
                    "name", c.title, "parent_group_title", parent, "path", c.path, "search_title", c.searchTitle));
        }
        List<JsonObject> prods = new ArrayList<>();
        products.stream().filter(p -> prefixMatch(p.title + " " + p.brand, tokens)).limit(5).forEach(p ->
                prods.add(obj("display", highlight(p.title, tokens, hl), "name", highlight(p.title, tokens, hl), "path", p.cat.path + "/" + p.id,
                        "picture", picture(p.pictures.get(0), 140), "product_id", p.id, "shop_identifier", p.id)));
        List<JsonObject> pages = new ArrayList<>();
        String redirect = null;
        for (JsonObject page : list(s.data.getAsJsonArray("pages"))) {
            String title = page.get("title").getAsString();
            if (title.equalsIgnoreCase(q.trim())) redirect = page.get("url").getAsString();
            if (prefixMatch(title, tokens)) pages.add(obj("display", title, "target_url", page.get("url"), "redirect", title.equalsIgnoreCase(q.trim())));
        }
        // the three groups always come in this order (the app counts a tapped group by its index)
        List<JsonObject> results = List.of(obj("type", "category", "children", cats), obj("type", "product", "children", prods),
                obj("type", "page", "children", pages));
        return Res.json(obj("redirect_uri", redirect, "results", results, "rid", UUID.randomUUID().toString()));
    }

    // ---------------------------------------------------------------- magazine

    private JsonObject images(String file) {
        JsonObject sizes = new JsonObject();
        for (int size : new int[]{150, 300, 500, 750, 1000}) sizes.addProperty(String.valueOf(size), s.base + "img/magazine/" + size + "/" + file);
        return sizes;
    }

    private Res menuExport(Req r) {
        r.needKey();
        String pet = r.q("pet_type");
        List<JsonObject> cats = new ArrayList<>();
        for (JsonObject c : list(s.data.getAsJsonObject("magazine").getAsJsonArray("categories"))) {
            if (pet != null && !pet.isBlank() && !petMatches(c.get("pet").getAsString(), pet)) continue;
            List<JsonObject> subs = list(c.getAsJsonArray("subcategories")).stream().map(sc -> obj("cat_id", sc.get("id"),
                    "image", images(sc.get("image").getAsString()), "name", sc.get("name"), "url", s.base + sc.get("url").getAsString().substring(1))).toList();
            cats.add(obj("cat_id", c.get("id"), "image", images(c.get("image").getAsString()), "name", c.get("name"),
                    "subcategories", subs, "url", s.base + c.get("url").getAsString().substring(1)));
        }
        return Res.json(obj("countries", obj("image", images("magazine.jpg"), "locale", r.q("shop_locale", ""), "name", "Magazine",
                "navigation", obj("categories", cats), "url", s.base + "magazine"), "success", true));
    }

    private Res articleExport(Req r) {
        r.needKey();
        JsonObject magazine = s.data.getAsJsonObject("magazine");
        Map<Integer, JsonObject> catOf = new LinkedHashMap<>();
        for (JsonObject c : list(magazine.getAsJsonArray("categories"))) {
            for (JsonObject sc : list(c.getAsJsonArray("subcategories"))) catOf.put(sc.get("id").getAsInt(), sc);
        }
        List<JsonObject> articles = list(magazine.getAsJsonArray("articles")).stream()
                .sorted(Comparator.comparing((JsonObject a) -> a.get("date").getAsString()).reversed())
                .limit(Math.max(0, r.intQ("amount", 5))).map(a -> {
                    JsonObject sc = catOf.get(a.get("category").getAsInt());
                    String url = s.base + sc.get("url").getAsString().substring(1) + "/" + a.get("slug").getAsString();
                    String img = a.get("slug").getAsString() + ".jpg";
                    return obj("categories", List.of(obj("name", sc.get("name"), "url", s.base + sc.get("url").getAsString().substring(1))),
                            "excerpt", a.get("excerpt"), "imageUrl", s.base + "img/magazine/500/" + img,
                            "imageUrl2x", s.base + "img/magazine/1000/" + img, "title", a.get("title"), "url", url);
                }).toList();
        return Res.json(obj("articles", articles, "success", true));
    }
}
