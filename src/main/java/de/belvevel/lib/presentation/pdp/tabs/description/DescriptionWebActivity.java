/*
 * Full-screen web page for links opened from the description tab. launch stores the URL as an
 * intent extra, onCreate loads it into the inherited web view, and each finished page records a
 * web view page view. Product events from the page open a product detail screen, and the back key
 * steps through the web history before closing the activity.
 */
package de.belvevel.lib.presentation.pdp.tabs.description;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.core.PageTracker;
import app.media.UrlUtil;

import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;

public class DescriptionWebActivity extends BaseWebActivity {
    @Override
    public void onPageReady() {
        super.onPageReady();
        trackPageView();
    }

    @Override
    public void onEventTracked(String productNumber, String productNumberFromUrl, String url, String type) {
        ProductDetailActivity.start(this, productNumber, productNumberFromUrl, url, type);
    }


    private void trackPageView() {
        // The screen name is the host and path of the current URL, or the fixed "not_applicable"
        // when no URL is known.
        PageTracker.updatePageSection("webview");
        PageTracker.updatePageType("webview");
        if (currentUrl != null)
            PageTracker.updateScreenName(UrlUtil.Companion.getHostAndPath(currentUrl));
        else
            PageTracker.updateScreenName("not_applicable");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Reads the extra written by launch; the key here must match the one used there.
            zappWebview.loadUrl(String.valueOf(getIntent().getExtras().get("PDP_DESCRIPTION_WEB_LINK_URL")));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key presses are consumed: a history step comes first, and the activity finishes
        // when no history is left. Other keys go to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (zappWebview.canGoBack()) {
                zappWebview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void launch(Context context, String weblink) {
        Intent intent = new Intent(context, DescriptionWebActivity.class);
        intent.putExtra("PDP_DESCRIPTION_WEB_LINK_URL", weblink);
        context.startActivity(intent);
    }
}
