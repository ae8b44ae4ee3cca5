package app.cart.errors;

import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;

import java.io.IOException;

import app.cart.CartManager;
import app.cart.model.CartStatus;
import json.JsonConverter;
import retrofit2.Response;

/**
 * Parses cart responses and applies the result to cart views.
 */
public class CartResponseParser {

    public interface CartValueView {
        void setSelectedCartValue(int value);
    }

    /**
     * Returns null for a null body and for any mapping exception.
     */
    public static CartStatus parseCartResponse(String responseBody) {
        if (responseBody != null) {
            try {
                return new JsonConverter().fromJson(responseBody, CartStatus.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static int readCartCount(String responseBody) {
        CartStatus cartStatus = parseCartResponse(responseBody);
        // 0 when the body is null or cannot be parsed.
        return cartStatus != null ? cartStatus.getCartCount() : 0;
    }

    /**
     * Handles the ARTICLE_NOT_FOUND error case: restores the saved cart count
     * on the given view.
     *
     * @return true if the error was handled (article not found), false otherwise
     */
    public static boolean handleArticleNotFound(Response<CartModel> response, Integer articleId, CartValueView view) {
        try {
            if (response.errorBody() != null) {
                CartStatus cartStatus = parseCartResponse(response.errorBody().string());
                // The error code must equal "ARTICLE_NOT_FOUND" exactly, including case.
                if (cartStatus != null && cartStatus.getErrorCode() != null
                        && cartStatus.getErrorCode().equals("ARTICLE_NOT_FOUND")) {
                    applySavedCartValue(articleId, view);
                    return true;
                }
            }
        } catch (IOException e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Applies the saved cart value from CartManager onto the given view.
     * Falls back to 0 if no saved value exists.
     */
    public static void applySavedCartValue(Integer articleId, CartValueView view) {
        // A missing entry yields 0. A value of any type other than Integer makes the cast throw.
        Integer count = (Integer) CartManager.getInstance().getCartQuantities().get(articleId);
        if (count != null) {
            view.setSelectedCartValue(count);
        } else {
            view.setSelectedCartValue(0);
        }
    }

    /**
     * Reads the cart count from the response body and updates the add-remove view.
     *
     * @return the cart count read from the response (0 if none)
     */
    public static int applyCartValueFromResponse(Response<CartModel> response, CartAddRemoveView addRemoveView) {
        int count = 0;
        try {
            if (response.errorBody() != null) {
                count = readCartCount(response.errorBody().string());
            }
        } catch (IOException e) {
            e.getMessage();
        }
        // A count of 0 leaves the view unchanged but is still returned.
        if (count > 0) {
            addRemoveView.setSelectedCartValue(count);
        }
        return count;
    }
}
