/*
 * Presenter for a product detail tab that turns a product's articles into priced variant items for
 * the DetailTabView, passes comparison products straight to the view, and loads recommendations.
 * requestRecommendations builds a RecommendationClient from the configured service URL and queues
 * an asynchronous call whose callback comes from the RecommendationsController. That controller is
 * built with this presenter as its listener, and onRecommendationsLoaded hands each container in
 * the response back to it for display.
 */
package app.pdp.recommendation;

import android.app.Activity;
import android.content.SharedPreferences;

import okhttp3.OkHttpClient;

import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.CurrencyFormat;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.api.model.recommendation.RecommendationContainer;
import de.belvevel.lib.api.model.recommendation.RecommendationResponse;
import de.belvevel.lib.presentation.pdp.tabs.detail.DetailTabView;

import java.util.List;
import java.util.Map;

import app.config.ContextConfigController;

import app.util.ListUtils;

import auth.session.SessionManager;

import app.core.FeatureFlags2;
import app.core.BonusPointsManager;
import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.HttpClientFactory;
import app.core.UserSettings;

import api.RecommendationClient;

import app.cart.errors.ArticlePriceMapper;
import app.cart.errors.VariantItem;

import app.recommendations.RecommendationsController;

public class DetailTabPresenter implements RecommendationsController.Listener {
    private Activity activity;
    private RecommendationsController recommendationPresenter;
    private final CurrencyFormat currency;
    private UserSettings recommendationLoader;
    private final ContextConfig contextConfig;
    private final CountryStore tracker;
    private SessionManager productAdapter;
    private SharedPreferences preferences;
    private DetailTabView detailView;

    public DetailTabPresenter(Activity a, DetailTabView view, ContextConfig contextConfig, FeatureFlags userSettings, CountryStore tracker, UserSettings loader, SessionManager adapter, SharedPreferences preferences) {
        this.activity = a;
        this.detailView = view;
        // The currency is read once here and later given to ArticlePriceMapper, so later config
        // changes do not affect prices.
        this.currency = contextConfig.getCurrency();
        this.contextConfig = contextConfig;
        this.tracker = tracker;
        this.recommendationLoader = loader;
        this.productAdapter = adapter;
        this.preferences = preferences;
        // Passing this makes the presenter the controller's listener for the callbacks below.
        this.recommendationPresenter = new RecommendationsController(a, this, adapter, preferences);

    }

    private void loadRecommendations(RecommendationClient.PageType pageType, String productId) {
        int currentCountryId = tracker.getCurrentCountry().getId();
        String recommendationsServiceUrl = contextConfig.getServices().getRecommendationApi();
        // Without a recommendation API URL in the config, no request is made and the view gets
        // nothing.
        if (recommendationsServiceUrl != null) {
            // A new HTTP client and RecommendationClient are built on every call.
            OkHttpClient httpClient = HttpClientFactory.createClient(activity);
            String apiKey = FeatureFlags2.getCustomerId(activity);
            RecommendationClient client = new RecommendationClient(recommendationsServiceUrl, httpClient, apiKey);
            // enqueue returns at once; the response arrives later through the controller's
            // callback.
            client.getProductRecommendations(currentCountryId, contextConfig.getWebsite().getLanguage(), pageType, productId)
                    .enqueue(this.recommendationPresenter.createRecommendationsCallback());
        }
    }

    @Override
    public void onRecommendationsLoaded(RecommendationResponse response) {
        // Only the first container is shown with isAlreadyShown false; for a response with three
        // containers the flags passed are false, true, true.
        boolean isAlreadyShown = false;
        for (RecommendationContainer container : response) {
            recommendationPresenter.showRecommendations(container,
                    this.detailView.getRecommendationsContainer(),
                    this.tracker, this.contextConfig,
                    this.recommendationLoader,
                    this.productAdapter, this.preferences,
                    isAlreadyShown, 1358, "native_pdp");
            isAlreadyShown = true;
        }
    }

    public void showProducts(List<ProductDetailModel> result, ContextConfigController contextConfigController) {
        detailView.showProductComparison(result, contextConfigController);
    }

    public void showArticles(ProductDetailModel result, Map<Integer, Boolean> voucherDictionary) {

        boolean shouldLock = BonusPointsManager.Companion.isBonusTagsEnabled();
        // A missing product or an empty article list leaves the view untouched, so no variants and
        // no disclaimer are set.
        if (result.getProduct() != null && !ListUtils.isEmpty(result.getProduct().getArticles())) {
            ArticlePriceMapper mapper = new ArticlePriceMapper(activity, this.currency);
            List<VariantItem> variants = mapper.mapArticles(result.getProduct().getArticles(), result.getArticleVoucherPrice(), voucherDictionary);
            detailView.setVariants(variants, shouldLock);
            if (result.getProduct().getAdditionalInfo() != null) {
                detailView.setDisclaimer(result.getProduct().getAdditionalInfo());
            }
        }
    }

    public void requestRecommendations(String productId) {
        // A NumberFormatException raised while the request is built is swallowed, so the caller
        // sees no error and no recommendations arrive.
        try {
            loadRecommendations(RecommendationClient.PageType.NATIVE_PDP, productId);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Only asks the controller to refresh its list if it is shown.
     */
    public void cancelRequests() {
        this.recommendationPresenter.refreshListViewIfShown();
    }

    /**
     * These listener events have no effect in this presenter.
     */
    @Override
    public void onRecommendationsVisible() {

    }

    @Override
    public void onSavedProductsChanged() {

    }

    @Override
    public void onLoadError2() {

    }

}
