package app.core;

/**
 * Features that come with the brand rather than with the remote configuration.
 */
public final class FeatureToggles {

    private FeatureToggles() {
    }

    /**
     * The product page's link to the shop's customer pictures, which the primary brand's shops
     * have.
     */
    public static boolean isCustomerPicturesEnabled() {
        return FeatureFlags2.isPrimaryBrand();
    }
}
