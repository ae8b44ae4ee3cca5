/*
 * Declares the Retrofit endpoints for cart access: a PATCH that changes an article's quantity and
 * returns the updated cart, and a GET that loads a cart, both addressed by the siteId and sid path
 * segments.
 */
package app.cart2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

import de.belvevel.lib.api.api.params.CartApiBody;
import de.belvevel.lib.api.model.cart.CartModel;

public interface CartApi {
    /**
     * The content-type header is supplied by the caller on each call rather than fixed here.
     */
    @PATCH("cart/v1/sites/{siteId}/{sid}/changeArticleQuantity")
    public Call<CartModel> changeArticleQuantity(@Path("sid") String sid,
                                                   @Path("siteId") Integer siteId,
                                                   @Body CartApiBody body,
                                                   @Header("content-type") String cty);

    @GET("/cart/v1/sites/{siteId}/{sid}")
    public Call<CartModel> getCart(@Path("sid") String sid, @Path("siteId") Integer siteId);
}
