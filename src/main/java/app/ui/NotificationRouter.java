/*
 * Turns a launch intent into a home-screen intent, adding an order delivery link when the extras
 * mark a parcel notification. An instance separately forwards dispatchReady to its listener.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.IntentFactory;
import app.media.UrlUtil;

public class NotificationRouter {

    private RouteListener listener;

    public NotificationRouter(RouteListener listener) {
        this.listener = listener;
    }

    public interface RouteListener {
        void onReady();
    }

    public static void routeIntent(Activity activity, Intent intent) {
        String startLink = null;
        Bundle bundle = intent.getExtras();

        // The empty default lets a missing type fall through, so the home intent then receives a
        // null start link.
        if (bundle != null && bundle.getString("type", "").equals("parcelNotification")) {
            String referenceNumber = bundle.getString("orderId");

            startLink = UrlUtil.Companion.getOrderDeliveryUrl(referenceNumber);
        }

        activity.startActivity(IntentFactory.INSTANCE.createHomeIntent(activity, startLink));
        // Zero animation ids turn off the transition animation for this switch.
        activity.overridePendingTransition(0, 0);
    }

    public void dispatchReady() {
        listener.onReady();
    }
}
