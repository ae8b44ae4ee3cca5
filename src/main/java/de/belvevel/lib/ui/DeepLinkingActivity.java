/*
 * The launch helpers build one intent with the link as data and two boolean extras. onCreate
 * waits, if needed, for the context config. open then sets up URL handling, may start home, may
 * track the link, sends it to the first destination whose test matches, and finishes. Without a
 * link, or still without a config after loading, the screen finishes, in the second case after
 * handing over to the splash screen.
 */
package de.belvevel.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import app.config.ContextConfigController;
import app.core.FeatureFlags;
import app.core.IntentFactory;
import app.core.PageTracker;
import app.injection.InjectorActivity;
import app.media.PageRouter;
import app.media.UrlUtil;
import app.media.WebUtil;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.home.referfriend.ReferFriendActivity;
import de.belvevel.lib.presentation.magazine.categories.MagazineCategoriesActivity;
import de.belvevel.lib.presentation.reorder.ReorderVariantActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens a shop link (the intent's data, as from a notification, or the one the launch helpers pass)
 * in the screen that shows it: product, search, category, refer-a-friend, magazine and reorder pages natively,
 * phone, mail and messenger links in their apps, every other page in the web screen. A link from outside
 * the app gets the home screen below it.
 */
public class DeepLinkingActivity extends InjectorActivity {

    private static final String EXTRA_WITH_HOME = "WITH_HOME";
    private static final String EXTRA_TRACK = "TRACK";

    @Inject
    public ContextConfigController contextConfigController;

    /**
     * Neither home below nor tracking; false is written into the extra so open does not fall back
     * to treating the link as coming from outside.
     */
    public static void launch(Context context, String url) {
        context.startActivity(createIntent(context, url, false, false));
    }

    /**
     * Like launch, and the opened link is tracked as a deep link.
     */
    public static void launchWithTracking(Context context, String url, boolean withHome) {
        context.startActivity(createIntent(context, url, withHome, true));
    }

    public static void openDeepLink(Activity activity, String url, boolean withHome) {
        activity.startActivity(createIntent(activity, url, withHome, false));
    }

    /**
     * Both extras are always put, so open can tell these intents from ones that carry only the
     * data.
     */
    private static Intent createIntent(Context context, String url, boolean withHome, boolean track) {
        Intent intent = new Intent(context, DeepLinkingActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(EXTRA_WITH_HOME, withHome);
        intent.putExtra(EXTRA_TRACK, track);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri data = getIntent().getData();
        if (data == null) {
            finish();
            return;
        }
        // With a config already held the link opens at once; otherwise the load result decides in
        // onConfigLoaded.
        if (contextConfigController.getContextConfig() != null) {
            open(data.toString());
        } else {
            // Started from outside before the app ever loaded its config.
            contextConfigController.load(new Callback<ContextConfig>() {
                @Override
                public void onResponse(Call<ContextConfig> call, Response<ContextConfig> response) {
                    onConfigLoaded(data.toString());
                }

                // A failed load goes the same way, since onConfigLoaded checks the held config in
                // either case.
                @Override
                public void onFailure(Call<ContextConfig> call, Throwable t) {
                    onConfigLoaded(data.toString());
                }
            });
        }
    }

    private void onConfigLoaded(String url) {
        if (contextConfigController.getContextConfig() != null) {
            open(url);
        } else {
            // Still no config: the splash screen restarts the app in a new task and this screen
            // closes.
            SplashActivity.launch(this);
            finish();
        }
    }

    private void open(String link) {
        ContextConfig config = contextConfigController.getContextConfig();
        // URL helpers are set up for the config's shop before any link is made absolute or
        // matched.
        UrlUtil.Companion.configure(this, config);
        // Links from a notification carry no extras: they come from outside the app.
        boolean withHome = getIntent().getBooleanExtra(EXTRA_WITH_HOME, !getIntent().hasExtra(EXTRA_TRACK));
        // The default is true only when EXTRA_TRACK is absent, e.g. launch yields false, while an
        // intent with just the data yields true.
        if (withHome) {
            startActivity(IntentFactory.INSTANCE.createHomeIntent(this, null));
        }
        // Relative paths and http(s) links are made absolute against the shop; links with any
        // other scheme pass unchanged.
        String url = isWebOrRelative(link) ? UrlUtil.Companion.toAbsoluteUrl(link) : link;
        if (getIntent().getBooleanExtra(EXTRA_TRACK, false)) {
            // The default context data is copied, so adding the URL leaves the returned map as it
            // was.
            Map<String, String> contextData = new HashMap<>(PageTracker.getDefaultContextData());
            contextData.put("app.deeplink.url", url);
            MobileCore.trackAction("app.deeplink", contextData);
        }

        PageRouter router = PageRouter.getOrCreate(config);
        String path = UrlUtil.Companion.getUriPath(url);
        // The first matching test wins: external handling comes before the router's checks, and
        // search before the page-type checks.
        if (WebUtil.INSTANCE.openExternalLink(this, url, config)) {
            // opened by the app or screen that handles it
        } else if (router.isSearchPage(url)) {
            CalvazoResultActivity.openFromUrl(this, url);
        } else if (router.getPageType(url) == PageRouter.PageType.REFERAFRIEND) {
            ReferFriendActivity.Companion.start(this);
        } else if (router.getPageType(url) == PageRouter.PageType.MAGAZINE) {
            MagazineCategoriesActivity.launch(this);
        } else if (router.isReorderPage(url) && new FeatureFlags(this).isNativeReorderEnabled()) {
            ReorderVariantActivity.Companion.start(this);
        } else if (path != null && router.isCategoryPage(url)) {
            IntentFactory.INSTANCE.openLevelThreeCategory(this, path);
        } else if (router.isHomePage(url)) {
            // Home was already started above when withHome is set, so it is not started twice.
            if (!withHome) {
                startActivity(IntentFactory.INSTANCE.createHomeIntent(this, null));
            }
        } else {
            BaseWebActivity.launch(this, url);
        }
        finish();
    }

    /**
     * A link without a scheme counts as relative, e.g. /shop/x has a null scheme and gives true.
     */
    private static boolean isWebOrRelative(String link) {
        String scheme = Uri.parse(link).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
