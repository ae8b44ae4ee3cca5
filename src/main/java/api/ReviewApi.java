/*
 * Declares product reads for a site and locale: customer reviews, one product's details, and a
 * list of products with feedback. The locale fills the {local} path segment and each request
 * carries an x-api-key header.
 */
package api;

import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

import java.util.List;

public interface ReviewApi {
    /**
     * limit, start and sort are plain query values; ReviewClient fixes them at 100, 0 and -date.
     * Path values are URL-encoded, so a product id containing a slash stays one segment.
     */
    @GET("v1/sites/{siteId}/{local}/products/{pId}/feedback/reviews")
    Call<List<CustomerReviewModel>> getReviews(
            @Path("siteId") int siteId,
            @Path("local") String locale,
            @Path("pId") String productId,
            @Query("limit") int limit,
            @Query("start") int start,
            @Query("sort") String sort,
            @Header("x-api-key") String apiKey
    );


    /**
     * group is optional: a null value is left out of the query. Both booleans are sent as true or
     * false.
     */
    @GET("v1/sites/{siteId}/{local}/products/{pId}")
    Call<ProductDetailModel> getProduct(
            @Path("siteId") int siteId,
            @Path("local") String locale,
            @Path("pId") String productId,
            @Query("group") String group,
            @Query("includeFeedback") boolean includeFeedback,
            @Query("includeArticleVoucherPricing") boolean includeArticleVoucherPricing,
            @Header("x-api-key") String apiKey
    );


    /**
     * products carries all ids as one comma-separated query value, built by ReviewClient.joinIds.
     */
    @GET("v1/sites/{siteId}/{local}/products-list")
    Call<ProductListWithFeedbackModel> getProductsWithFeedback(
            @Path("siteId") int siteId,
            @Path("local") String locale,
            @Query("products") String products,
            @Query("includeFeedback") boolean includeFeedback,
            @Query("includeArticleVoucherPricing") boolean includeArticleVoucherPricing,
            @Header("x-api-key") String apiKey
    );
}
