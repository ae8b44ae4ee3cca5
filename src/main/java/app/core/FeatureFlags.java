/*
 * Reads app feature switches from Firebase Remote Config and exposes them as typed getters. The
 * constructor tries to create the Remote Config instance at once, which loads XML defaults and
 * starts an asynchronous fetch-and-activate. Every getter reads through getRemoteConfig, which
 * retries creation while no Firebase app exists. Two comma-separated id lists are parsed into
 * in-memory caches on first use. Pet profile and refer-a-friend need both their remote flag and
 * FeatureFlags2.isEnabled(). The static methods return brand, store and feedback values without
 * touching Remote Config.
 */
package app.core;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.BrandProvider;
import de.bitiba.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureFlags {
    private static final String APP_PACKAGE = "de.bitiba";

    /**
     * Null until a FirebaseApp exists; once getRemoteConfig fills it, it is kept for the life of
     * this object.
     */
    private FirebaseRemoteConfig remoteConfig;
    private Context context;

    /**
     * Category ids parsed from the article_based_voucher_enabled value. Filled on the first
     * isCategoryInList call that finds a non-empty value, and never refreshed afterwards.
     */
    private final List<String> categoryList = new ArrayList<>();
    /**
     * Country ids parsed from the first non-empty list handed to isInReviewList; lists passed on
     * later calls are ignored.
     */
    private final List<String> reviewList = new ArrayList<>();
    public FeatureFlags(Context context) {
        this.context = context;
        // Called here so defaults are set and the fetch starts as soon as the object exists,
        // rather than on the first flag read.
        getRemoteConfig();
    }

    private FirebaseRemoteConfig createRemoteConfig() {
        FirebaseRemoteConfig remoteConfig;
        // When FirebaseApp.getApps(context) is empty no config is built, and this returns null.
        if (!com.google.firebase.FirebaseApp.getApps(context).isEmpty()) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Defaults from the XML resource answer reads until a fetched config has been
            // activated.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The fetch runs asynchronously, so getters called before it completes see default or
            // previously activated values.
            remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                onConfigFetched(task);
            });
        } else {
            remoteConfig = null;
        }
        return remoteConfig;
    }

    private static void onConfigFetched(com.google.android.gms.tasks.Task<Boolean> task) {
        if (task.isSuccessful()) {
            ((Boolean) task.getResult()).booleanValue();
        }
    }


    /**
     * The brand name tracking and personalisation requests name the app by.
     */
    public static String getAppBrandName() {
        return BrandProvider.getBrand();
    }

    /**
     * The app's page in the Play Store, shared when a customer recommends the app.
     */
    public static String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + APP_PACKAGE;
    }

    /**
     * The feedback mail of the pet pages belongs to the brand's account features.
     */
    public static boolean isFeedbackFeatureEnabled() {
        return FeatureFlags2.isEnabled();
    }

    /**
     * Gets the pet profile flag key together with its value
     * @return key and value in one string
     */
    public String getPetProfileFlagKey() {
        // Example: with the flag on, this gives "pet_profile_enabled-true". The value comes from
        // isPetProfileEnabled, so it also reflects FeatureFlags2.
        return formatKey(FeatureKeys.petProfileEnabled, isPetProfileEnabled());
    }

    /**
     * Helper method to format
     * @param key firebase feature flag key
     * @param value state of the key (either false or true)
     * @return key and value in one string
     */
    protected String formatKey(String key, boolean value) {
        return key + "-" + value;
    }

    /**
     * Synchronized so that concurrent first callers build only one instance. While no FirebaseApp
     * exists the result stays null, and each call tries again.
     */
    public synchronized FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = createRemoteConfig();
        }

        return remoteConfig;
    }

    public String getWriteReviewDisabledValue() {
        // Returns the raw string; ReviewTabPresenter hands it to isInReviewList, which parses it
        // as comma-separated country ids.
        return getRemoteConfig().getString(FeatureKeys.writeReviewDisabled);
    }

    /**
     * Example: a remote value "12,34" fills the cache with "12" and "34", so categoryId 34 gives
     * true and 5 gives false.
     */
    public boolean isCategoryInList(int categoryId) {

        // The cache is only loaded while empty. An empty remote value therefore makes every call
        // query Remote Config again, while a non-empty one is read once.
        if (categoryList.isEmpty()) {
            String categories = getRemoteConfig().getString(FeatureKeys.articleBasedVoucherEnabled);
            if (categories != null && !categories.isEmpty()) {
                // Parts are not trimmed, so "12, 34" stores " 34" and categoryId 34 would not
                // match.
                String[] cat = categories.split(",");
                categoryList.addAll(Arrays.asList(cat));
            }
        }
        return categoryList.contains(String.valueOf(categoryId));
    }


    public boolean isBonusPointsEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.bonusPointsEnabled);
    }

    public boolean isConsentDialogEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.consentDialogEnable);
    }

    public boolean isContentfulHomeFeedEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.contentfulHomeFeedEnabled);
    }

    /**
     * Example: list "1,5" and countryId 5 give true. Because the cache keeps the first non-empty
     * list, a different list passed on a later call has no effect on this instance.
     */
    public boolean isInReviewList(int countryId, String list) {
        if (reviewList.isEmpty() && list != null && !list.isEmpty()) {
            String[] lst = list.split(",");
            reviewList.addAll(Arrays.asList(lst));
        }
        return reviewList.contains(String.valueOf(countryId));
    }

    public boolean isDeliveryStatusHomeFeedEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.deliveryStatusHomeFeedEnabled);
    }

    public boolean isHomeCartPreviewEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.homeCartPreviewEnabled);
    }

    public boolean isHomeNewRecosEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.homeNewRecosEnabled);
    }

    public boolean isCyteVikEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.cyteVikEnabled);
    }

    public boolean isL3CategoriesEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.l3CategoriesEnabled);
    }

    public boolean isNativeReorderEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.nativeReorderEnabled);
    }

    public boolean isPetProfileEnabled() {
        // Both conditions must hold; a remote true alone is not enough.
        return getRemoteConfig().getBoolean(FeatureKeys.petProfileEnabled) && FeatureFlags2.isEnabled();
    }

    public boolean isReferFriendEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.referFriendEnabled) && FeatureFlags2.isEnabled();
    }

    public boolean isReorderGridEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.reorderGridEnabled);
    }

    public boolean isSearchGridEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.searchGridEnabled);
    }

    public boolean isSearchHomeRecommendationsEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.searchHomeRecommendationsEnabled);
    }

    public boolean isStampCardEnabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.stampCardEnabled);
    }

    public boolean isTrackingDisabled() {
        return getRemoteConfig().getBoolean(FeatureKeys.disableTracking);
    }

    /**
     * Remote Config parameter names. The fields are public, static and not final, so reassigning
     * one changes which parameter the matching getter reads in every instance.
     */
    public static class FeatureKeys {
        public static String homeCartPreviewEnabled = "home_cartpreview_enabled";
        public static String petProfileEnabled = "pet_profile_enabled";
        public static String bonusPointsEnabled = "bonus_points_enabled";

        public static String referFriendEnabled = "refer_friend_enabled";

        public static String nativeReorderEnabled = "native_reorder_enabled";

        public static String searchGridEnabled = "search_grid_enabled";
        public static String reorderGridEnabled = "reorder_grid_enabled";
        public static String consentDialogEnable = "consent_dialog_enable";

        public static String disableTracking = "disable_tracking";
        public static String stampCardEnabled = "stamp_card_enabled";
        public static String contentfulHomeFeedEnabled = "contentful_home_feed_enabled";
        public static String l3CategoriesEnabled = "l3_categories_to_search_result_enabled";

        public static String articleBasedVoucherEnabled = "article_based_voucher_enabled";
        /**
         * The field name differs from the parameter string it holds, so match remote keys by the
         * string value.
         */
        public static String cyteVikEnabled = "in_app_feedback_enabled";
        public static String deliveryStatusHomeFeedEnabled = "delivery_status_home_feed_enabled";

        public static String searchHomeRecommendationsEnabled = "search_home_recommendations_enabled";

        public static String homeNewRecosEnabled = "home_new_recos_enabled";
        public static String writeReviewDisabled = "write_review_disabled";
    }
}
