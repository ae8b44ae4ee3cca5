/*
 * Builds and sends add-to-cart, remove-from-cart and voucher-check analytics events. Each goes to
 * MobileCore.trackAction as a string map, and add and remove events also go to
 * AnalyticsTracker.logEvent as a Bundle. Product strings come from fixed templates whose
 * placeholders are replaced, or whose segments are cut out, per case. trackCartChange derives the
 * quantity difference from CartManager's stored counts, while trackAddOrRemove takes the amount
 * directly; both get the page context from getPageContext and the click label from getClickAction.
 * On the product detail page the shared static ProductDetailFragment.currentTab is added as the
 * open tab.
 */
package app.cart.errors;

import android.os.Bundle;

import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;
import java.util.Map;

import app.core.AnalyticsTracker;
import app.core.PageTracker;
import app.product.ProductDetailFragment;
import app.cart.CartManager;

/**
 * Only static methods; no state is held here.
 */
public class CartTracking {

    // HELPER METHODS

    /**
     * PDP-only: puts the currently open tab into the analytics payload.
     */
    public static Map<String, String> putPdpTab(String pageName, Map<String, String> map)
    {
        // The page-name match ignores case; the caller's map is changed in place and also
        // returned.
        if (pageName.equalsIgnoreCase("app.native_pdp")) {
            map.put("app.tab", ProductDetailFragment.currentTab);
        }
        return map;
    }

    /**
     * Fills the same template as buildAddMap, but replaces only the id, quantity, price and screen
     * name tokens, and drops the event285, eVar78 and eVar87 entries.
     */
    private static Bundle buildAddBundle(String screenName, String pageName, Bundle map, String producId, int variantId, int quantity, double price) {
        // event75 is the line total, quantity times price. Example: id "123", variant 45, quantity
        // 3 and price 2.5 give ";123.45;;;event75=7.5|event76=3;eVar75=2.5|eVar18=<screen>". The
        // last three removals match the untouched placeholder text, so those segments must still
        // be literal when they run.
        String products = ";{pid};;;event75={event75val}|event76={event76val}|event285={event285val};eVar75={price}|eVar18={SCREEN_NAME}|eVar78={eVar78}|eVar87={eVar87}"
                .replace("{pid}", producId + "." + variantId)
                .replace("{event75val}", String.valueOf(quantity * price))
                .replace("{event76val}", String.valueOf(quantity))
                .replace("{price}", String.valueOf(price))
                .replace("{SCREEN_NAME}", screenName)
                .replace("|event285={event285val}", "")
                .replace("|eVar78={eVar78}", "")
                .replace("|eVar87={eVar87}", "");

        // Uses the same keys as buildAddMap, but the event list here never includes event285.
        map.putString("&&events: ", "scAdd,event75,event76");
        map.putString("app.pagename", pageName);
        map.putString("&&products", products);

        // Repeats putPdpTab's check for a Bundle.
        if (pageName.equalsIgnoreCase("app.native_pdp")) {
            map.putString("app.tab", ProductDetailFragment.currentTab);
        }

        return map;
    }

    public static Map<String, String> buildAddMap(String screenName, String pageName, Map<String, String> map, String producId, int variantId, int quantity, double price, boolean isVoucherArticle, int position) {
        // The event285, eVar78 and eVar87 placeholders are left in for the branches below to fill
        // or cut.
        String products = ";{pid};;;event75={event75val}|event76={event76val}|event285={event285val};eVar75={price}|eVar18={SCREEN_NAME}|eVar78={eVar78}|eVar87={eVar87}"
                .replace("{pid}", producId + "." + variantId)
                .replace("{event75val}", String.valueOf(quantity * price))
                .replace("{event76val}", String.valueOf(quantity))
                .replace("{price}", String.valueOf(price))
                .replace("{SCREEN_NAME}", screenName);
        String event = "scAdd,event75,event76";

        // A voucher article records event285=1 in the product string and also adds event285 to the
        // event list.
        if (isVoucherArticle) {
            products = products.replace("{event285val}", "1");
            event = event + ",event285";
        }

        // without a voucher article, event285 is only kept on reorder
        else {
            // This match is exact and case-sensitive, unlike the ignore-case page checks
            // elsewhere; on reorder, event285=1 appears in the product string but not in the event
            // list.
            if (pageName.equals("reorder")) {
                products = products.replace("{event285val}", "1");
            } else {
                products = products.replace("|event285={event285val}", "");
            }
        }
        // eVar87 is filled in every case, with "true" or "false".
        products = products.replace("{eVar87}", String.valueOf(isVoucherArticle));

        // position is zero-based, so 0 is sent as eVar78=1, and a negative position removes the
        // eVar78 segment. Example: voucher true, position 0, id "123", variant 45, quantity 2 and
        // price 3.0 give
        // ";123.45;;;event75=6.0|event76=2|event285=1;eVar75=3.0|eVar18=<screen>|eVar78=1|eVar87=true".
        if (position >= 0) {
            products = products.replace("{eVar78}", Integer.toString(position + 1));
        } else {
            products = products.replace("|eVar78={eVar78}", "");
        }

        map.put("&&events: ", event);
        map.put("app.pagename", pageName);
        map.put("&&products", products);

        // PDP-only dim: tab currently open at time of add/remove.
        putPdpTab(pageName, map);

        return map;
    }

    /**
     * Returns a fixed label for add or remove on four known pages, matched ignoring case; any
     * other page or action gives null.
     */
    public static String getClickAction(String pageTracking, String action) {
        String pageName = pageTracking;
        if (pageName.equalsIgnoreCase("app.native_pdp")) {
            if (action.equalsIgnoreCase("add"))
                return "app.pdp.click: add_to_cart";
            else if (action.equalsIgnoreCase("remove"))
                return "app.pdp.click: remove_from_cart";
        } else if (pageName.equalsIgnoreCase("app.saved_products")) {
            if (action.equalsIgnoreCase("add"))
                return "app.saved_products.click: add_to_cart";
            else if (action.equalsIgnoreCase("remove"))
                return "app.saved_products.click: remove_from_cart";
        } else if (pageName.equalsIgnoreCase("reorder")) {
            if (action.equalsIgnoreCase("add"))
                return "app.reorder.overview.click: add_to_cart";
            else if (action.equalsIgnoreCase("remove"))
                return "app.reorder.click: remove_from_cart";
        } else if (pageName.equalsIgnoreCase("app.checkout.overview")) {
            if (action.equalsIgnoreCase("add"))
                return "app.checkout.overview.click: add_to_cart";
            else if (action.equalsIgnoreCase("remove"))
                return "app.checkout.overview.click: remove_from_cart";
        }
        return null;
    }

    /**
     * Remove payloads carry no screen name, voucher or position data: event77 is quantity times
     * price and event78 the quantity, so 2 at 1.25 gives event77=2.5 and event78=2. Callers pass
     * the variant id as articleId.
     */
    public static Bundle buildRemoveBundle(String pageName, Bundle map, String productId, int articleId, int quantity, double price) {
        String products = ";{pid};;;event77={event77val}|event78={event78val};"
                .replace("{pid}", productId + "." + articleId)
                .replace("{event77val}", String.valueOf(quantity * price))
                .replace("{event78val}", String.valueOf(quantity));

        map.putString("&&events: ", "scRemove,event77,event78");
        map.putString("app.pagename", pageName);
        map.putString("&&products", products);

        if (pageName.equalsIgnoreCase("app.native_pdp")) {
            map.putString("app.tab", ProductDetailFragment.currentTab);
        }
        return map;
    }

    /**
     * Builds the same product string as buildRemoveBundle, but in a map, and adds the PDP tab
     * through putPdpTab.
     */
    public static Map<String, String> buildRemoveMap(String pageName, Map<String, String> map, String productId, int articleId, int quantity, double price) {
        String products = ";{pid};;;event77={event77val}|event78={event78val};"
                .replace("{pid}", productId + "." + articleId)
                .replace("{event77val}", String.valueOf(quantity * price))
                .replace("{event78val}", String.valueOf(quantity));

        map.put("&&events: ", "scRemove,event77,event78");
        map.put("app.pagename", pageName);
        map.put("&&products", products);

        putPdpTab(pageName, map);
        return map;
    }

    /**
     * Maps the four known page names, ignoring case, to a page type, then lets PageTracker add
     * subsections for the action and build the page name from them; any other page returns
     * "not_applicable" without calling PageTracker.
     */
    public static String getPageContext(String pageName, String action) {

        Map<String, String> pageContext = new HashMap<>();
        if (pageName.equalsIgnoreCase("app.native_pdp"))
            pageContext.put("app.page.pagetype", "product detail");
        else if (pageName.equalsIgnoreCase("app.saved_products"))
            pageContext.put("app.page.pagetype", "saved products");
        else if (pageName.equalsIgnoreCase("reorder"))
            pageContext.put("app.page.pagetype", "reorder");
        else if (pageName.equalsIgnoreCase("app.checkout.overview"))
            pageContext.put("app.page.pagetype", "app.checkout.overview");
        else
            return "not_applicable";

        PageTracker.putSubsections(pageContext, action);
        return PageTracker.buildPageName(pageContext);
    }

    /** Tracks checking or unchecking of an article voucher on the reorder screen. */
    public static void trackVoucherCheck(String productId, Integer variantId, Boolean isSelected) {
        // Checking sends event283=1 and cuts the event284 segment, unchecking does the reverse,
        // and only the products entry is sent, with no page name.
        Map<String, String> map = new HashMap<>();
        String products = ";{pid};;;&&events=event283={event283val}|event284={event284val};"
                .replace("{pid}", productId + "." + variantId);
        String clickAction;
        // isSelected is unboxed here, so a null value throws NullPointerException.
        if (isSelected) {
            products = products.replace("{event283val}", "1").replace("|event284={event284val}", "");
            clickAction = "app.reorder.article_voucher.click: check";
        } else {
            products = products.replace("{event284val}", "1").replace("event283={event283val}|", "");
            clickAction = "app.reorder.article_voucher.click: abd_uncheck ";
        }
        map.put("&&products", products);
        MobileCore.trackAction(clickAction, map);
    }

    /** Dispatcher for the add_to_cart / remove_from_cart tracking calls. The clickAction
     *  label is derived from {@code pageName} (see {@link #getClickAction}). */
    public static void trackAddOrRemove(String pageName, boolean isAdd, String itemKey,
                                        int variantId, int amount, double price,
                                        String componentName, boolean isVoucherMatch,
                                        int selectionStepPos) {
        // amount is used as given, with no cart lookup. The map and the Bundle are filled
        // separately from the same id, variant, amount and price, and the AnalyticsTracker event
        // names contain pdp whatever the page.
        Map<String, String> map = new HashMap<>();
        String pageContext = getPageContext(pageName, componentName);
        Bundle fBundle = new Bundle();
        if (isAdd) {
            MobileCore.trackAction(getClickAction(pageName, "add"),
                    buildAddMap(pageContext, pageName, map, itemKey, variantId, amount,
                            price, isVoucherMatch, selectionStepPos));
            AnalyticsTracker.logEvent("app_pdp_click_add_to_cart",
                    buildAddBundle(pageContext, pageName, fBundle, itemKey, variantId, amount,
                            price));
        } else {
            MobileCore.trackAction(getClickAction(pageName, "remove"),
                    buildRemoveMap(pageName, map, itemKey, variantId, amount, price));
            AnalyticsTracker.logEvent("app_pdp_click_remove_from_cart",
                    buildRemoveBundle(pageName, fBundle, itemKey, variantId, amount, price));
        }
    }

    /** Compute old vs new quantity and dispatch the matching add- or remove-tracking call
     *  for the difference. */
    public static void trackCartChange(String pageName, String itemKey, int newQuantity,
                                       int variantId, double price, Integer productId,
                                       String componentName, Boolean isVoucherMatch,
                                       int selectionStepPos) {
        // The old quantity comes from the cart's stored counts keyed by productId, so this must
        // run before the cart is updated; if the stored count already equals newQuantity, nothing
        // is tracked. An id not in the cart counts as 0.
        int oldQuantity = CartManager.getInstance().getCartQuantities().containsKey(productId)
                ? CartManager.getInstance().getCartQuantities().get(productId) : 0;
        Map<String, String> map = new HashMap<>();
        String pageContext = getPageContext(pageName, componentName);
        Bundle fBundle = new Bundle();
        // Only the difference is tracked: old 2 and new 5 track an add of 3, old 5 and new 2 a
        // removal of 3. Equal quantities track nothing.
        if (newQuantity > oldQuantity) {
            // isVoucherMatch is unboxed when passed to buildAddMap, so a null value throws
            // NullPointerException on the add path.
            MobileCore.trackAction(getClickAction(pageName, "add"),
                    buildAddMap(pageContext, pageName, map, itemKey, variantId,
                            newQuantity - oldQuantity, price, isVoucherMatch,
                            selectionStepPos));
            AnalyticsTracker.logEvent("app_pdp_click_add_to_cart",
                    buildAddBundle(pageContext, pageName, fBundle, itemKey, variantId,
                            newQuantity - oldQuantity, price));
        } else if (newQuantity < oldQuantity) {
            // Removals never read isVoucherMatch or selectionStepPos.
            MobileCore.trackAction(getClickAction(pageName, "remove"),
                    buildRemoveMap(pageName, map, itemKey, variantId,
                            oldQuantity - newQuantity, price));
            AnalyticsTracker.logEvent("app_pdp_click_remove_from_cart",
                    buildRemoveBundle(pageName, fBundle, itemKey, variantId,
                            oldQuantity - newQuantity, price));
        }
    }
}
