package app.cart;

import android.content.Context;

import app.cart2.CartSyncClient;
import app.core.HttpClientFactory;
import app.media.UrlUtil;
import auth.session.WebCookieManager;
import de.belvevel.lib.api.api.data.CartObject;
import de.belvevel.lib.api.model.cart.CartModel;
import retrofit2.Callback;

/**
 * The cart of the shop session (the "sid" cookie of the shop's base URL) on one site. Changes go
 * through CartSyncClient's queue, so they reach the server one at a time in call order.
 */
public class CartApi {

    private final int siteId;
    private final String baseUrl;
    private final CartSyncClient client;

    public CartApi(int siteId, Context context) {
        this.siteId = siteId;
        this.baseUrl = UrlUtil.Companion.getBaseUrl3();
        this.client = new CartSyncClient(baseUrl + "/", HttpClientFactory.createClient(context));
    }

    private String getSessionId() {
        return WebCookieManager.getCookieValue(WebCookieManager.getCookie2(baseUrl), "sid");
    }

    public void getCart(Callback<CartModel> callback) {
        client.fetchCart(getSessionId(), siteId).enqueue(callback);
    }

    /**
     * Sets the article's quantity in the cart (0 removes it), with or without its article-based
     * voucher.
     */
    public void addToCart(int quantity, Integer articleId, boolean voucherApplied, Callback<CartModel> callback) {
        client.enqueue(new CartObject(getSessionId(), articleId, quantity, voucherApplied, callback, siteId));
    }
}
