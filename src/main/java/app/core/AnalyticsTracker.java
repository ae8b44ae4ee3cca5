/*
 * Sends app events and user properties to Firebase Analytics through static methods. init stores
 * the shared FirebaseAnalytics instance that logEvent and every log* helper use, so init must run
 * before any of them. setPetType and setSiteId fetch their own instance from the context and work
 * without init. The log* helpers build a Bundle of parameters, or pass null, and hand it to
 * logEvent under a fixed event name.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.belvevel.lib.model.Cart;
import de.belvevel.lib.model.OrderData;
import de.belvevel.lib.ui.util.AlertDialogs;

public class AnalyticsTracker {
    /**
     * Set only by init, so it stays null until then; logEvent dereferences it directly.
     */
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void setPetType(Context context, String petType) {
        try {
            FirebaseAnalytics.getInstance(context).setUserProperty("belvevel_pet_type_mpp", petType);
        }
        catch (Resources.NotFoundException e) {
            // ignored
        }
    }

    public static void setSiteId(Context context, int siteId) {
        try {
            FirebaseAnalytics.getInstance(context).setUserProperty("belvevel_site_id", "" + siteId);
        }
        catch (Resources.NotFoundException e) {
            // ignored
        }
    }
    
    public static void logAlertShown(AlertDialogs.ErrorType errorType,
            String errorCode, boolean recoverable) {
        Bundle bundle = new Bundle();

        // errorType.code is turned into its string form by concatenating it with an empty string.
        bundle.putString("caseFromWiki",errorType.code+"");
        bundle.putString("description",errorType.key);
        bundle.putString("errorCode", errorCode);
        bundle.putBoolean("recoverable", recoverable);

        logEvent("alert_dialog_shown", bundle);

    }

    public static void logPurchase(OrderData orderData) {
        // Two events without parameters are logged before the purchase event, so each call
        // produces three events.
        logEvent("checkout_finish_page_shown", null);
        logEvent("ecommerce_purchase", null);
        
        Bundle bundle = new Bundle();
        
        // Without an order the purchase event still goes out, with an empty bundle. The cart chain
        // below is read without further null checks.
        if (orderData != null && orderData.getOrder() != null) {
            Cart cart = orderData.getOrder().getOrder_cart().getCart();
            bundle.putDouble("value", cart.getSummary().getGrand_total());
            bundle.putString("currency",cart.getCurrency().toUpperCase());
        }
        logEvent("purchase", bundle);
    }

    public static void logBeginCheckout() {
        logEvent("begin_checkout", null);
    }

    public static void logEvent(String name, Bundle params) {
        analytics.logEvent(name, params);
    }

    public static void logRating(float userRating) {
        Bundle bundle = new Bundle();
        // -1.0 marks a missing rating, and the event is then logged with an empty bundle.
        if(userRating != -1.0F)
            bundle.putFloat("rating_in_app", userRating);
        logEvent("rated_in_play_store", bundle);
    }

    public static void logNetworkError(boolean editedSearchTerm,String errorMessageShown) {
        Bundle bundle = new Bundle();
        // The boolean is stored as the string "true" or "false" under the key networkError.
        bundle.putString("networkError",""+editedSearchTerm);
        bundle.putString("message",errorMessageShown);
        logEvent("native_search_error", bundle);

    }

    public static void logSessionExpired() {
        logEvent("valid_refresh_token_but_session_expired", null);

    }

    public static void logWebLogout(boolean successful) {
        if(successful)
            logEvent("web_logout_success", null);
        else
            logEvent("web_logout_failed", null);
    }
}
