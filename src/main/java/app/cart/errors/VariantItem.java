package app.cart.errors;

import java.util.List;

/**
 * One article row of a product's variant list, as ArticlePriceMapper fills it and
 * CartVariantAdapter shows it: ids, cart quantity, availability, the price texts for its price
 * type, the voucher state and the quantity steps. Fields the mapper leaves unset stay null.
 */
public class VariantItem {
    public int id;
    public int variantId;
    public int cartQuantity;
    public boolean available;
    public String description;
    public String priceType;
    /** The price as plain number text, e.g. "12.5". */
    public String rawPrice;
    public String displayPrice;
    public String individualPrice;
    public String setPrice;
    public String nonReducedPrice;
    public String reducedPrice;
    public String unitPrice;
    public String voucherLabel;
    public boolean voucherApplied;
    /** Quantities the article can be ordered in; null: any quantity, one at a time. */
    public List<String> selectionSteps;

    /**
     * The article's shop id, which is its SKU in tracking.
     */
    public String getArticleSku() {
        return String.valueOf(id);
    }
}
