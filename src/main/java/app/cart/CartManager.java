package app.cart;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.belvevel.lib.api.model.cart.Article;
import de.belvevel.lib.api.model.cart.CartModel;

/**
 * Holds the last cart the server returned, with its article quantities and voucher states keyed by
 * article id, for every screen that shows cart counts.
 */
public class CartManager {

    private static CartManager instance;

    private CartModel cart;
    private Map<Integer, Integer> cartQuantities = Collections.emptyMap();
    private Map<Integer, Boolean> voucherStates = Collections.emptyMap();

    public static synchronized CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    /**
     * Replaces the held cart; the quantity and voucher maps are rebuilt from its articles. An article
     * without a quantity counts 0, one without a voucher state false.
     */
    public synchronized void updateCart(CartModel cart) {
        Map<Integer, Integer> quantities = new HashMap<>();
        Map<Integer, Boolean> vouchers = new HashMap<>();
        List<Article> articles = cart == null ? null : cart.getArticles();
        if (articles != null) {
            for (Article article : articles) {
                quantities.put(article.getId(), article.getQuantity() == null ? 0 : article.getQuantity());
                vouchers.put(article.getId(), Boolean.TRUE.equals(article.getVoucherApplied()));
            }
        }
        this.cart = cart;
        this.cartQuantities = Collections.unmodifiableMap(quantities);
        this.voucherStates = Collections.unmodifiableMap(vouchers);
    }

    /**
     * The article count of the cart summary; without a summary, the sum of the quantities. 0 before
     * any cart was loaded.
     */
    public synchronized int getItemCount() {
        if (cart == null) {
            return 0;
        }
        if (cart.getSummary() != null) {
            return cart.getSummary().getArticleCount();
        }
        int count = 0;
        for (Integer quantity : cartQuantities.values()) {
            count += quantity;
        }
        return count;
    }

    /**
     * Article id to quantity in the cart.
     */
    public synchronized Map<Integer, Integer> getCartQuantities() {
        return cartQuantities;
    }

    /**
     * Article id to whether its article-based voucher is applied.
     */
    public synchronized Map<Integer, Boolean> getVoucherStates() {
        return voucherStates;
    }
}
