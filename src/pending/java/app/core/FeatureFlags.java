package app.core;

import android.content.Context;

import com.google.firebase.remoteconfig.f_2;

import de.bitiba.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The remote config instance is created lazily. Lists parsed from comma-separated config strings
 * are cached for this object's lifetime.
 */
public class FeatureFlags {
    private f_2 remoteConfig;
    private Context context;

    private final List<String> categoryList = new ArrayList<>();
    private final List<String> reviewList = new ArrayList<>();
    public FeatureFlags(Context context) {
        this.context = context;
        // Attempted eagerly. If it yields null, each later getRemoteConfig() call tries again.
        getRemoteConfig();
    }

    private f_2 createRemoteConfig() {
        f_2 remoteConfig;
        // When d_2.k(context) is empty no config is built, and this returns null.
        if (!com.google.firebase.d_2.k(context).isEmpty()) {
            remoteConfig = f_2.h();
            // Defaults are set before the fetch listener is attached, so values are available
            // before any fetch completes.
            remoteConfig.q(R.xml.remote_config_defaults);
            remoteConfig.d().b(task -> {
                onConfigFetched(task);
            });
        } else {
            remoteConfig = null;
        }
        return remoteConfig;
    }

    private static void onConfigFetched(e5.g_2 task) {
        if (task.r()) {
            ((Boolean) task.n()).booleanValue();
        }
    }


    /**
     * Gets the pet profile flag key together with its value
     * @return key and value in one string
     */
    public String getPetProfileFlagKey() {
        return formatKey(FeatureKeys.petProfileEnabled, isPetProfileEnabled());
    }

    /**
     * Helper method to format
     * @param key firebase feature flag key
     * @param value state of the key (either false or true)
     * @return key and value in one string
     */
    protected String formatKey(String key, boolean value) {
        // e.g. formatKey("pet_profile_enabled", true) gives "pet_profile_enabled-true".
        return key + "-" + value;
    }

    /**
     * Synchronized so concurrent first calls create a single instance. While this returns null,
     * the getters below throw NullPointerException.
     */
    public synchronized f_2 getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = createRemoteConfig();
        }

        return remoteConfig;
    }

    public String getWriteReviewDisabledValue() {
        return getRemoteConfig().j(FeatureKeys.writeReviewDisabled);
    }

    public boolean isCategoryInList(int categoryId) {

        // Parsed only while the cache is empty. Once filled, later config changes are ignored, and
        // a null or empty value is re-read on every call. Items are not trimmed: "12,34" matches
        // 34, but "12, 34" does not.
        if (categoryList.isEmpty()) {
            String categories = getRemoteConfig().j(FeatureKeys.articleBasedVoucherEnabled);
            if (categories != null && !categories.isEmpty()) {
                String[] cat = categories.split(",");
                categoryList.addAll(Arrays.asList(cat));
            }
        }
        return categoryList.contains(String.valueOf(categoryId));
    }


    public boolean isBonusPointsEnabled() {
        return getRemoteConfig().f(FeatureKeys.bonusPointsEnabled);
    }

    public boolean isConsentDialogEnabled() {
        return getRemoteConfig().f(FeatureKeys.consentDialogEnable);
    }

    public boolean isContentfulHomeFeedEnabled() {
        return getRemoteConfig().f(FeatureKeys.contentfulHomeFeedEnabled);
    }

    /**
     * The list argument is parsed only on the first call that passes a non-empty value. Later
     * calls use the cache even if a different list is passed.
     */
    public boolean isInReviewList(int countryId, String list) {
        if (reviewList.isEmpty() && list != null && !list.isEmpty()) {
            String[] lst = list.split(",");
            reviewList.addAll(Arrays.asList(lst));
        }
        return reviewList.contains(String.valueOf(countryId));
    }

    public boolean isDeliveryStatusHomeFeedEnabled() {
        return getRemoteConfig().f(FeatureKeys.deliveryStatusHomeFeedEnabled);
    }

    public boolean isHomeCartPreviewEnabled() {
        return getRemoteConfig().f(FeatureKeys.homeCartPreviewEnabled);
    }

    public boolean isHomeNewRecosEnabled() {
        return getRemoteConfig().f(FeatureKeys.homeNewRecosEnabled);
    }

    public boolean isCyteVikEnabled() {
        return getRemoteConfig().f(FeatureKeys.cyteVikEnabled);
    }

    public boolean isL3CategoriesEnabled() {
        return getRemoteConfig().f(FeatureKeys.l3CategoriesEnabled);
    }

    public boolean isNativeReorderEnabled() {
        return getRemoteConfig().f(FeatureKeys.nativeReorderEnabled);
    }

    public boolean isPetProfileEnabled() {
        return getRemoteConfig().f(FeatureKeys.petProfileEnabled) && FeatureFlags2.isEnabled();
    }

    public boolean isReferFriendEnabled() {
        return getRemoteConfig().f(FeatureKeys.referFriendEnabled) && FeatureFlags2.isEnabled();
    }

    public boolean isReorderGridEnabled() {
        return getRemoteConfig().f(FeatureKeys.reorderGridEnabled);
    }

    public boolean isSearchGridEnabled() {
        return getRemoteConfig().f(FeatureKeys.searchGridEnabled);
    }

    public boolean isSearchHomeRecommendationsEnabled() {
        return getRemoteConfig().f(FeatureKeys.searchHomeRecommendationsEnabled);
    }

    public boolean isStampCardEnabled() {
        return getRemoteConfig().f(FeatureKeys.stampCardEnabled);
    }

    public boolean isTrackingDisabled() {
        return getRemoteConfig().f(FeatureKeys.disableTracking);
    }

    /**
     * Remote config parameter names. These fields are public and not final, so any code can
     * reassign which parameter is read.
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

        /**
         * Holds a comma-separated category id list, not a boolean; see isCategoryInList.
         */
        public static String articleBasedVoucherEnabled = "article_based_voucher_enabled";
        public static String cyteVikEnabled = "in_app_feedback_enabled";
        public static String deliveryStatusHomeFeedEnabled = "delivery_status_home_feed_enabled";

        public static String searchHomeRecommendationsEnabled = "search_home_recommendations_enabled";

        public static String homeNewRecosEnabled = "home_new_recos_enabled";
        /**
         * Comma-separated country id list, read as a string and checked by isInReviewList.
         */
        public static String writeReviewDisabled = "write_review_disabled";
    }
}
