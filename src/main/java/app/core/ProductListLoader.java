/*
 * Loads the user's saved products in pages and prefetches single products through the review API
 * client. The constructor builds that client from the context config's product API base URL and
 * language-region, the current country id and an OkHttp client. loadProducts first lets
 * UserSettings load its settings, then requests the first page of saved product ids. All requests
 * report to one shared callback.
 */
package app.core;

import android.content.Context;

import app.imageurl.ApiConfig;

import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.model.PaginatedProducts;

import java.util.List;

import api.ReviewClient;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;

public class ProductListLoader {
    private UserSettings userSettings;
    private ReviewClient reviewClient;
    /**
     * Static, so it is shared by every instance in the process: in production only the first
     * loadProducts call of any loader starts a load.
     */
    private static boolean loadStarted = false;

    public ProductListLoader(Context context, ContextConfig contextConfig, UserSettings userSettings, CountryStore countryStore) {
        this.userSettings = userSettings;
        OkHttpClient httpClient = HttpClientFactory.createClient(context);
        String languageAndRegion = contextConfig.getWebsite().getLanguageAndRegion();
        String productBaseUrl = contextConfig.getServices().getShopProductApi();
        int countryId = countryStore.getCurrentCountry().getId();
        reviewClient = new ReviewClient(productBaseUrl, httpClient, countryId, languageAndRegion);
    }

    public synchronized void loadProducts(ProductListCallback listener) {
        // Outside production the load may be started again
        if (!loadStarted || ApiConfig.getEnvironment() != ApiConfig.Environment2.PROD) {
            loadStarted = true;
            userSettings.loadSettings(() -> loadNextPage(listener));
        }
    }

    public synchronized void prefetchProducts(List<Integer> productIds) {
        // Only the first three ids are requested: ids [7, 8, 9, 10] request 7, 8 and 9, and an
        // empty list requests nothing. Each id is sent as its decimal string.
        for (Integer id: productIds.subList(0, Math.min(3, productIds.size()))) {
            reviewClient.getProduct(id+"", false).enqueue(callback);
        }
    }

    private void loadNextPage(ProductListCallback listener) {
        List<Integer> productIds = userSettings.getSavedProductIds();
        // onReady fires before any request is sent, and also when there are no saved ids.
        listener.onReady();
        PaginatedProducts paginatedProducts = new PaginatedProducts(productIds);
        List<Integer> pageProductIds = paginatedProducts.nextProductIds();
        if (!pageProductIds.isEmpty()) {
            reviewClient.getProductsWithFeedback(pageProductIds).enqueue(callback);
        }
    }

    private Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, Throwable t) {
        }

        @Override
        public void onResponse(Call call, retrofit2.Response response) {
        }
    };

    public interface ProductListCallback {
        void onReady();
    }
}
