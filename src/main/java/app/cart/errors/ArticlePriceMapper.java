/*
 * Turns product-detail articles into VariantItem rows for display, combining each article's price
 * data, the current cart count from the CartManager singleton and optional voucher data.
 * mapArticles first indexes the voucher pricing model's shop articles by article id. For each
 * article it then fills identity, availability and description, chooses price fields by the
 * ArticleCategory of the price type, adds a unit-price text and applies the voucher label and
 * applied flag. It copies selection steps last, and the output keeps the input order.
 */
package app.cart.errors;

import android.content.Context;

import de.belvevel.lib.api.model.contextapi.CurrencyFormat;
import de.belvevel.lib.api.model.pdp.detail.Article;
import de.belvevel.lib.api.model.pdp.detail.ArticleVoucherPricingModel;
import de.belvevel.lib.api.model.pdp.detail.VoucherArticleModel;
import de.belvevel.lib.presentation.pdp.tabs.detail.ArticleCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.MathUtils2;
import app.cart.CartManager;
import app.price.PriceFormatter;
import app.util.ListUtils;

/**
 * Maps an {@link Article} list and the voucher pricing model into {@link ArticleItem} rows.
 */
public class ArticlePriceMapper
{
    private final Context context;
    private final CurrencyFormat currencyFormat;

    public ArticlePriceMapper(Context context, CurrencyFormat currencyFormat)
    {
        this.context = context;
        this.currencyFormat = currencyFormat;
    }

    /**
     * Builds an article-id lookup for voucher data; a null model or an empty article list gives an
     * empty map, and when two entries share an id the later one wins.
     */
    private Map<Integer, VoucherArticleModel> indexVoucherArticles(ArticleVoucherPricingModel abdModel)
    {
        Map<Integer, VoucherArticleModel> abdArticlesMap = new HashMap<>();
        if (abdModel != null)
        {
            List<VoucherArticleModel> abdArticles = abdModel.getShopArticles();
            if (ListUtils.isEmpty(abdArticles) == false)
            {
                for (VoucherArticleModel vam : abdArticles)
                {
                    abdArticlesMap.put(vam.getArticleId(), vam);
                }
            }
        }

        return abdArticlesMap;
    }

    /**
     * Gives the unformatted text for a price: 4.5 becomes "4.5", and a null price becomes an empty
     * string rather than "null".
     */
    private String formatPrice(Double value)
    {
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * Reads the cart quantity for an article id from the CartManager singleton; a null quantity
     * map or an id not in the cart yields 0.
     */
    private Integer getCartQuantity(Integer articleId)
    {
        return CartManager.getInstance().getCartQuantities() != null && CartManager.getInstance().getCartQuantities().containsKey(articleId)
                ? CartManager.getInstance().getCartQuantities().get(articleId)
                : 0;
    }

    /**
     * Only articles present in the voucher index are touched. A null label keeps the item's
     * existing label. With a non-null voucherMap the flag is true only for an entry equal to
     * Boolean.TRUE, so a missing or false entry sets false, while a null voucherMap leaves the
     * flag as it was.
     */
    private void applyVoucher(Map<Integer, Boolean> voucherMap,
                              Map<Integer, VoucherArticleModel> abdArticlesMap,
                              VariantItem item)
    {
        VoucherArticleModel vam = abdArticlesMap.get(item.id);
        if (vam != null)
        {
            if (vam.getVoucherLabel() != null)
            {
                item.voucherLabel = vam.getVoucherLabel();
            }

            if (voucherMap != null)
            {
                item.voucherApplied = Boolean.TRUE.equals(voucherMap.get(item.id));
            }
        }
    }

    /**
     * articles must be non-null, and each article needs a non-null price whose type names an
     * ArticleCategory constant, because valueOf throws IllegalArgumentException for an unknown
     * name and NullPointerException for null.
     */
    public List<VariantItem> mapArticles(
            List<Article> articles,
            ArticleVoucherPricingModel abdModel,
            Map<Integer, Boolean> voucherMap)
    {
        Map<Integer, VoucherArticleModel> abdArticlesMap = indexVoucherArticles(abdModel);
        List<VariantItem> items = new ArrayList<VariantItem>();

        for (Article article : articles)
        {
            VariantItem item = new VariantItem();
            item.id = article.getId();
            item.variantId = article.getVariantId();
            item.cartQuantity = getCartQuantity(item.id);
            // a missing availability flag counts as not available
            item.available = Boolean.TRUE.equals(article.getAvailable());
            item.description = article.getDescription();
            item.priceType = article.getPrice().getType();

            // Suffix labels for the two-price cases: index 0 goes with the individual or
            // non-reduced price and index 1 with the set or reduced price, so those cases need at
            // least two entries.
            String[] prices = PriceFormatter.getPriceSuffixes(context, item.priceType);

            switch (ArticleCategory.valueOf(item.priceType))
            {
                case STANDARD:
                {
                    // rawPrice keeps the unformatted number while displayPrice gets the
                    // currency-formatted text.
                    item.rawPrice = formatPrice(article.getPrice().getValue());
                    item.displayPrice = item.rawPrice;
                    item.displayPrice = PriceFormatter.formatPrice(currencyFormat, item.rawPrice);
                    break;
                }
                case SET:
                {
                    item.individualPrice = formatPrice(article.getPrice().getIndividualValue());
                    item.setPrice = formatPrice(article.getPrice().getValueSet());
                    // rawPrice takes the set price before its suffix is appended, so it stays a
                    // plain number.
                    item.rawPrice = item.setPrice;
                    item.individualPrice = PriceFormatter.formatPriceWithSuffix(currencyFormat, item.individualPrice, prices[0]);
                    item.setPrice = PriceFormatter.formatPriceWithSuffix(currencyFormat, item.setPrice, prices[1]);
                    break;
                }
                case META_REDUCED:
                case SUPPLIER_REDUCED:
                case OTHER_REDUCED:
                case META_STANDARD:
                case MEGAPACK_REDUCED:
                {
                    // All five listed categories share one layout: rawPrice is the unformatted
                    // reduced price, and both prices then get their suffixes.
                    item.nonReducedPrice = formatPrice(article.getPrice().getNonReducedValue());
                    item.reducedPrice = formatPrice(article.getPrice().getReducedValue());
                    item.rawPrice = item.reducedPrice;
                    item.nonReducedPrice = PriceFormatter.formatPriceWithSuffix(currencyFormat, item.nonReducedPrice, prices[0]);
                    item.reducedPrice = PriceFormatter.formatPriceWithSuffix(currencyFormat, item.reducedPrice, prices[1]);
                    break;
                }
                // Other categories set no price fields, leaving rawPrice and the display prices at
                // their defaults.
                default:
                {
                    break;
                }
            }

            // A unit price is shown only when present and above zero; it is rounded with
            // roundToCents, formatted by the currency format and wrapped with the unit name,
            // giving text of the form "(<price> / kg)" for a unit named kg.
            if (article.getPrice().getUnit() != null)
            {
                Double unitPrice = article.getPrice().getUnit().getUnitPrice();
                if (unitPrice != null && unitPrice > 0)
                {
                    String formatted = String.valueOf(MathUtils2.INSTANCE.roundToCents(unitPrice));
                    item.unitPrice = currencyFormat.format(formatted);
                    item.unitPrice = "(" + item.unitPrice + " / " + article.getPrice().getUnit().getName() + ")";
                }
            }

            // Runs after item.id is set because the voucher lookup keys on it.
            applyVoucher(voucherMap, abdArticlesMap, item);

            // A null list leaves the item's default selection steps in place.
            if (article.getSelectionSteps() != null)
            {
                item.selectionSteps = article.getSelectionSteps();
            }

            items.add(item);
        }

        return items;
    }
}
