package app.cart.model;

/**
 * The error body the cart service sends with a refused change (400, 409): the quantity the cart
 * holds for the article, e.g. the maximum on 409, and an error code such as "ARTICLE_NOT_FOUND".
 */
public class CartStatus {
    private int cartCount;
    private String errorCode;

    public int getCartCount() {
        return cartCount;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
