/*
 * Builds review and product calls for one site and locale fixed at construction, adding the API
 * key and fixed query values. getProductsWithFeedback turns a list of integer ids into the
 * comma-separated value the products-list endpoint takes, via joinIds.
 */
package api;

import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;

public class ReviewClient {
    private final ReviewApi api;
    private String locale;
    private int siteId;

    public ReviewClient(String apiUrl, OkHttpClient httpClient, int siteId, String locale) {
        this.siteId = siteId;
        this.locale = locale;

        this.api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ReviewApi.class);
    }


    /**
     * Adds a comma whenever text already exists, so [3, 17, 42] yields 3,17,42; an empty list
     * yields an empty builder, a null element appears as null, and a null list throws
     * NullPointerException.
     */
    protected StringBuilder joinIds(List<Integer> productIds) {
        StringBuilder productIdText = new StringBuilder();

        for (Integer productId : productIds) {
            if (!productIdText.toString().isEmpty()) {
                productIdText.append(",");
            }
            productIdText.append(productId);
        }

        return productIdText;
    }

    /**
     * Requests up to 100 reviews from offset 0.
     */
    public Call<List<CustomerReviewModel>> getReviews(String productId) {
        String xApiKey = "YOUR_API_KEY";
        int limit = 100;
        int start = 0;
        String sort = "-date"; // Latest first

        return api.getReviews(siteId, locale, productId, limit, start, sort, xApiKey);
    }

    /**
     * Feedback is always requested; only group and voucher pricing vary between callers.
     */
    public Call<ProductDetailModel> getProduct(String productId, String group, boolean includeArticleVoucherPricing) {
        String xApiKey = "YOUR_API_KEY";
        boolean includeFeedback = true;

        return api.getProduct(siteId, locale, productId, group, includeFeedback, includeArticleVoucherPricing, xApiKey);
    }


    /**
     * Passing null for group makes Retrofit leave the group query out.
     */
    public Call<ProductDetailModel> getProduct(String productId, boolean includeArticleVoucherPricing) {
        return getProduct(productId, null, includeArticleVoucherPricing);
    }

    /**
     * Both feedback and voucher pricing are always requested here.
     */
    public Call<ProductListWithFeedbackModel> getProductsWithFeedback(List<Integer> productIds) {
        StringBuilder products = joinIds(productIds);
        String xApiKey = "YOUR_API_KEY";

        return api.getProductsWithFeedback(siteId, locale, products.toString(), true, true, xApiKey);
    }
}
