// Stand-in for the shop's cart API: shop session ids, a cart per sid with quantities, article vouchers,
// coupons, delivery country, shipping and logistic fees, and the shipping-country list.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static shopserver.ShopServer.HttpError;
import static shopserver.ShopServer.Req;
import static shopserver.ShopServer.Res;
import static shopserver.ShopServer.obj;
import static shopserver.ShopServer.round2;
import static shopserver.ShopServer.str;

/**
 * Serves an in-memory shop cart over HTTP routes registered on the ShopServer, holding one Cart
 * per site id and session id that is created with the site's default delivery country the first
 * time any cart route names it. Quantity, coupon and country routes change only that Cart, then
 * answer with cartJson, which recomputes every line, coupon discount, shipping, payment and
 * heavy-article fee, and message from the server's data on each call. Rejected requests throw
 * HttpError with a cartCount and errorCode body, and drop removes an article from every cart at
 * once.
 */
final class Carts {
    static final class Line {
        int quantity;
        boolean voucherApplied;
    }

    static final class Cart {
        final String sid;
        final int siteId;
        final Map<Integer, Line> lines = new LinkedHashMap<>();
        String country;
        String coupon;

        Cart(String sid, int siteId, String country) {
            this.sid = sid;
            this.siteId = siteId;
            this.country = country;
        }
    }

    private final ShopServer s;
    private final Map<String, Cart> carts = new HashMap<>();

    Carts(ShopServer s) {
        this.s = s;
    }

    void routes() {
        s.on("GET", "/checkout/api/shop-api/v1/sid", r -> {
            String sid = UUID.randomUUID().toString().replace("-", "");
            return Res.text(200, sid).header("Set-Cookie", "sid=" + sid + "; Path=/");
        });
        s.on("GET", "/cart/v1/sites/(\\d+)/shippingInfo", this::shippingInfo);
        s.on("GET", "/cart/v1/sites/(\\d+)/([^/]+)", r -> Res.json(cartJson(cart(r), null)));
        s.on("PATCH", "/cart/v1/sites/(\\d+)/([^/]+)/changeArticleQuantity\\s*", this::changeQuantity);
        s.on("PATCH|POST", "/cart/v1/sites/(\\d+)/([^/]+)/addCoupon\\s*", this::addCoupon);
        s.on("DELETE", "/cart/v1/sites/(\\d+)/([^/]+)/removeCoupon\\s*", this::removeCoupon);
        s.on("PATCH", "/cart/v1/sites/(\\d+)/([^/]+)/setDeliveryCountry\\s*", this::setCountry);
        // the shop's coupon link: a valid code is kept for the web session, which goes on to the home page
        s.on("GET", "/\\+([^/]+)", r -> {
            JsonObject coupon = coupon(r.group(1));
            boolean expired = coupon != null && coupon.has("validUntil") && LocalDate.parse(coupon.get("validUntil").getAsString()).isBefore(LocalDate.now());
            if (coupon == null || expired) return Res.html(404, "<html><body>This coupon is not valid.</body></html>");
            return Res.redirect(s.base).header("Set-Cookie", "coupon=" + coupon.get("code").getAsString() + "; Path=/");
        });
    }

    private JsonObject shipping() {
        return s.data.getAsJsonObject("shipping");
    }

    private JsonObject country(String shortName) {
        for (JsonObject c : Catalog.list(shipping().getAsJsonArray("countries"))) {
            if (c.get("shortName").getAsString().equalsIgnoreCase(shortName)) return c;
        }
        return null;
    }

    void drop(int articleId) {
        for (Cart cart : carts.values()) cart.lines.remove(articleId);
    }

    private Cart cart(Req r) {
        String sid = r.group(2).trim();
        if (sid.isEmpty() || sid.equals("null")) throw new HttpError(404, obj("errorCode", "SESSION_NOT_FOUND"));
        return carts.computeIfAbsent(r.intGroup(1) + "/" + sid, k -> new Cart(sid, r.intGroup(1), defaultCountry(r.intGroup(1))));
    }

    /** The shipping country of the site's own region, else the data's default. */
    private String defaultCountry(int siteId) {
        String region = s.site(siteId).get("region").getAsString();
        for (JsonObject c : Catalog.list(shipping().getAsJsonArray("countries"))) {
            if (c.get("iso3166").getAsString().equals(region)) return c.get("shortName").getAsString();
        }
        return shipping().get("default").getAsString();
    }

    private static JsonObject status(int count, String code) {
        return obj("cartCount", count, "errorCode", code);
    }

    private Res changeQuantity(Req r) {
        Cart cart = cart(r);
        JsonObject body = r.json();
        if (!body.has("articleId") || !body.has("quantity")) throw new HttpError(400, status(0, "INVALID_REQUEST"));
        int id = body.get("articleId").getAsInt();
        int quantity = body.get("quantity").getAsInt();
        Catalog.Art art = s.catalog.articleById.get(id);
        Line line = cart.lines.get(id);
        int current = line == null ? 0 : line.quantity;
        if (art == null) throw new HttpError(400, status(current, "ARTICLE_NOT_FOUND"));
        if (quantity < 0) throw new HttpError(400, status(current, "INVALID_QUANTITY"));
        if (quantity == 0) {
            cart.lines.remove(id);
            return Res.json(cartJson(cart, null));
        }
        int max = art.maxCount(s.data.getAsJsonObject("delivery").get("maxPerArticle").getAsInt());
        if (max == 0) {
            cart.lines.remove(id);
            throw new HttpError(409, status(0, "ARTICLE_SOLD_OUT"));
        }
        if (line == null) cart.lines.put(id, line = new Line());
        line.voucherApplied = body.has("voucherApplied") && body.get("voucherApplied").getAsBoolean() && art.voucher != null;
        if (quantity > max) {
            // the shop caps the line at the most it may sell and answers with that count
            line.quantity = max;
            throw new HttpError(409, status(max, "MAX_QUANTITY_EXCEEDED"));
        }
        line.quantity = quantity;
        return Res.json(cartJson(cart, null));
    }

    private Res addCoupon(Req r) {
        Cart cart = cart(r);
        JsonElement code = r.json().get("couponCode");
        if (code == null || code.getAsString().isBlank()) throw new HttpError(400, status(0, "INVALID_REQUEST"));
        String wanted = code.getAsString().trim();
        JsonObject coupon = coupon(wanted);
        String reason = null;
        if (coupon == null) reason = "GENERAL_COUPON_NOT_FOUND";
        else if (coupon.has("validUntil") && LocalDate.parse(coupon.get("validUntil").getAsString()).isBefore(LocalDate.now())) reason = "GENERAL_COUPON_EXPIRED";
        else if (cart.lines.isEmpty()) reason = "GENERAL_COUPON_EMPTY_CART";
        if (reason != null) {
            String text = switch (reason) {
                case "GENERAL_COUPON_NOT_FOUND" -> "The coupon code " + wanted + " does not exist.";
                case "GENERAL_COUPON_EXPIRED" -> "The coupon " + wanted + " has expired.";
                default -> "Add articles to your cart before you redeem a coupon.";
            };
            return Res.json(cartJson(cart, message(reason, "ERROR", text, wanted, List.of())));
        }
        cart.coupon = coupon.get("code").getAsString();
        return Res.json(cartJson(cart, message("GENERAL_COUPON_APPLIED", "SUCCESS", "The coupon " + cart.coupon + " was added.", cart.coupon, List.of())));
    }

    private Res removeCoupon(Req r) {
        Cart cart = cart(r);
        String code = r.q("couponCode", "").trim();
        if (cart.coupon == null || !cart.coupon.equalsIgnoreCase(code)) throw new HttpError(400, status(0, "COUPON_NOT_IN_CART"));
        cart.coupon = null;
        return Res.json(cartJson(cart, message("GENERAL_COUPON_REMOVED", "INFO", "The coupon " + code + " was removed.", code, List.of())));
    }

    private Res setCountry(Req r) {
        Cart cart = cart(r);
        String wanted = str(r.json(), "deliveryCountry", "");
        JsonObject c = country(wanted);
        if (c == null) throw new HttpError(400, status(0, "DELIVERY_COUNTRY_NOT_SUPPORTED"));
        cart.country = c.get("shortName").getAsString();
        return Res.json(cartJson(cart, null));
    }

    private Res shippingInfo(Req r) {
        List<JsonObject> countries = new ArrayList<>();
        JsonObject def = null;
        for (JsonObject c : Catalog.list(shipping().getAsJsonArray("countries"))) {
            JsonObject out = obj("id", c.get("id"), "iso3166", c.get("iso3166"), "name", c.get("name"), "shortName", c.get("shortName"),
                    "translatedCountryName", c.get("name"));
            countries.add(out);
            if (c.get("shortName").getAsString().equals(defaultCountry(r.intGroup(1)))) def = out;
        }
        JsonObject d = country(defaultCountry(r.intGroup(1)));
        String info = "Free delivery to " + d.get("name").getAsString() + " from " + s.money(r.intGroup(1), d.get("freeFrom").getAsDouble());
        return Res.json(obj("countries", countries, "defaultCountry", def, "siteId", r.intGroup(1), "freeDeliveryInfo", info));
    }

    private JsonObject coupon(String code) {
        for (JsonObject c : Catalog.list(s.data.getAsJsonArray("coupons"))) {
            if (c.get("code").getAsString().equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    private static JsonObject message(String code, String type, String text, String couponCode, List<Object> params) {
        return obj("blockedOnOverview", false, "code", code, "couponCode", couponCode, "invalidateCart", false, "messageKey", code.toLowerCase(),
                "messageParams", params, "placements", List.of("CART_OVERVIEW"), "type", type, "messageType", type, "translatedMessage", text);
    }

    /** The cart as the app reads it, with every total recomputed from its lines. */
    JsonObject cartJson(Cart cart, JsonObject extraMessage) {
        int site = cart.siteId;
        String currency = s.currency(site).get("code").getAsString();
        JsonObject site0 = s.site(site);
        List<JsonObject> articles = new ArrayList<>();
        List<JsonObject> heavy = new ArrayList<>();
        double subTotal = 0, heavyWeight = 0;
        int count = 0;
        JsonObject lf = s.data.getAsJsonObject("logisticFee");
        double heavyFrom = lf.get("heavyFromKg").getAsDouble();
        for (Map.Entry<Integer, Line> e : cart.lines.entrySet()) {
            Catalog.Art a = s.catalog.articleById.get(e.getKey());
            Catalog.Product p = a.product;
            Line line = e.getValue();
            double price = line.voucherApplied ? Catalog.discounted(a) : a.price;
            double lineTotal = round2(price * line.quantity);
            subTotal += lineTotal;
            count += line.quantity;
            JsonObject voucher = line.voucherApplied ? obj("priceBeforeDiscount", a.price, "voucherLabel", a.voucher.label,
                    "voucherType", a.voucher.type, "voucherValue", a.voucher.value) : null;
            articles.add(obj("id", a.id, "shopId", p.id + "." + a.variant, "psId", String.valueOf(p.id), "type", "Standard",
                    "name", p.title, "variantName", a.name, "pictureUrl", s.catalog.picture(p.pictures.get(0), 200),
                    "productLink", p.cat.path + "/" + p.id, "priceType", a.oldPrice != null ? "supplier_reduced" : "standard",
                    "price", price, "actualPrice", price, "beforePrice", a.oldPrice, "quantity", line.quantity, "subtotal", lineTotal,
                    "bestPriceArticle", false,
                    "selectableQuantity", a.steps() == null ? List.of() : a.steps(),
                    "articleBasedVoucher", voucher, "voucherApplied", line.voucherApplied));
            if (a.weight >= heavyFrom) {
                heavyWeight += a.weight * line.quantity;
                heavy.add(obj("fullPictureUrl", s.catalog.picture(p.pictures.get(0), 0), "id", a.id, "productName", p.title,
                        "quantity", line.quantity, "variantText", a.name, "weight", a.weight));
            }
        }
        subTotal = round2(subTotal);
        List<JsonObject> messages = new ArrayList<>();
        List<JsonObject> discounts = new ArrayList<>();
        double discount = 0;
        if (cart.coupon != null) {
            JsonObject c = coupon(cart.coupon);
            double minOrder = c.has("minOrder") ? c.get("minOrder").getAsDouble() : 0;
            boolean active = subTotal >= minOrder && !cart.lines.isEmpty();
            if (active) discount = c.has("absolute") ? Math.min(subTotal, c.get("absolute").getAsDouble()) : round2(subTotal * c.get("percentage").getAsDouble() / 100);
            discounts.add(obj("type", "Coupon", "absoluteDiscount", c.get("absolute"), "percentageDiscount", c.get("percentage"),
                    "couponCode", cart.coupon, "couponId", c.get("id"), "subtotal", -discount, "name", c.get("name"), "couponActive", active));
            if (!active) {
                messages.add(message("GENERAL_COUPON_MIN_ORDER_VALUE", "INFO", "The coupon " + cart.coupon + " applies from "
                        + s.money(site, minOrder) + ".", cart.coupon, List.of(s.money(site, minOrder))));
            }
        }
        List<JsonObject> fees = new ArrayList<>();
        JsonObject country = country(cart.country);
        double feeTotal = 0;
        JsonObject logistic = null;
        if (!cart.lines.isEmpty()) {
            double free = country.get("freeFrom").getAsDouble();
            double shippingFee = subTotal >= free ? 0 : country.get("fee").getAsDouble();
            feeTotal += shippingFee;
            fees.add(obj("type", "Shipping", "name", "Shipping", "description", "Delivery to " + country.get("name").getAsString(),
                    "absolutePrice", shippingFee, "subtotal", shippingFee));
            JsonObject payment = country.getAsJsonObject("paymentFee");
            if (payment != null) {
                feeTotal += payment.get("fee").getAsDouble();
                fees.add(obj("type", "Payment", "name", payment.get("name"), "description", payment.get("description"),
                        "absolutePrice", payment.get("fee"), "subtotal", payment.get("fee")));
            }
            if (shippingFee > 0) {
                messages.add(message("CHECKOUT_OVERVIEW_NOSHIPPINGVALUE", "INFO", "Add " + s.money(site, round2(free - subTotal))
                        + " for free delivery.", null, List.of(s.money(site, round2(free - subTotal)))));
            }
            double minOrder = s.data.getAsJsonObject("delivery").get("minOrder").getAsDouble();
            if (subTotal < minOrder) {
                messages.add(message("CHECKOUT_ERROR_MINORDER", "ERROR", "The minimum order value is " + s.money(site, minOrder) + ".",
                        null, List.of(s.money(site, minOrder))));
            }
            if (heavyWeight > 0) {
                double band = lf.get("bandWeight").getAsDouble();
                int factor = Math.max(1, (int) Math.ceil((heavyWeight - lf.get("baseWeight").getAsDouble()) / band));
                double value = round2(factor * lf.get("feeValue").getAsDouble());
                feeTotal += value;
                fees.add(obj("type", "Logistics", "name", "Service charge", "description", "Heavy articles", "absolutePrice", value, "subtotal", value));
                JsonObject overlay = lf.getAsJsonObject("overlay");
                logistic = obj("articleDetails", heavy, "currency", currency,
                        "feeDetails", obj("bandWeight", band, "baseWeight", lf.get("baseWeight"), "feeFactor", factor, "feeValue", lf.get("feeValue")),
                        "totalLogisticsFee", value, "totalLogisticsFeeEur", value, "totalWeight", round2(heavyWeight),
                        "overlayText", obj("message", overlay.get("message"), "targetURL", s.base + overlay.get("path").getAsString().substring(1),
                                "linkText", overlay.get("linkText")));
            }
        }
        if (extraMessage != null) messages.add(0, extraMessage);
        return obj("sid", cart.sid, "currency", currency, "locale", site0.get("language").getAsString() + "_" + site0.get("region").getAsString(),
                "selectedDeliveryCountry", cart.country, "selectedDeliveryCountryName", country.get("name"),
                "articles", articles, "discounts", discounts, "fees", fees, "logisticFee", logistic,
                "summary", obj("grandTotal", round2(subTotal - discount + feeTotal), "subTotal", subTotal, "articleCount", count),
                "cartMessages", messages);
    }
}
