package app.price

import android.content.Context
import de.belvevel.lib.api.model.contextapi.CurrencyFormat
import de.belvevel.lib.presentation.pdp.tabs.detail.ArticleCategory
import de.belvevel.lib.presentation.pdp.tabs.detail.ArticleType
import de.bitiba.R
import java.util.Locale

/**
 * Prices as text in the shop's currency format. Prices come as strings with "." as the decimal
 * mark, e.g. "12.5"; a null price gives "".
 */
object PriceFormatter {

    @JvmStatic
    fun formatPrice(currency: CurrencyFormat, price: String?): String {
        return if (price == null) "" else currency.format(price)
    }

    /**
     * The formatted price followed by its label, e.g. "12,50 € each".
     */
    @JvmStatic
    fun formatPriceWithSuffix(currency: CurrencyFormat, price: String?, suffix: String?): String {
        val formatted = formatPrice(currency, price)
        return if (suffix.isNullOrEmpty()) formatted else "$formatted $suffix"
    }

    /**
     * The prefix followed by the formatted price, e.g. "from 12,50 €".
     */
    @JvmStatic
    fun formatPriceWithCurrencyAndPrefix(currency: CurrencyFormat, price: String?, prefix: String?): String {
        val formatted = formatPrice(currency, price)
        return if (prefix.isNullOrEmpty()) formatted else "$prefix $formatted"
    }

    /**
     * The labels of the two prices an article of this price type shows: [0] the individual or
     * non-reduced price, [1] the set or reduced price. Types come as ArticleCategory names
     * (product data, "SET") or ArticleType values (cart, "set_article"). A standard price, or an
     * unknown type, has none (null).
     */
    @JvmStatic
    fun getPriceSuffixes(context: Context, priceType: String?): Array<String>? {
        val type = priceType?.uppercase(Locale.ROOT) ?: return null
        return when {
            type == ArticleCategory.STANDARD.name -> null
            type == ArticleCategory.SET.name || type == ArticleType.set_article.value.uppercase(Locale.ROOT) -> arrayOf(
                context.getString(R.string.price_suffix_individual),
                context.getString(R.string.price_suffix_set)
            )
            ArticleCategory.values().any { it.name == type }
                    || ArticleType.values().any { it.value.uppercase(Locale.ROOT) == type } -> arrayOf(
                context.getString(R.string.price_suffix_before),
                context.getString(R.string.price_suffix_reduced)
            )
            else -> null
        }
    }
}
