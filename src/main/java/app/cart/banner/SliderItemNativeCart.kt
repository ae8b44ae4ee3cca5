package app.cart.banner

/**
 * Data class representing an item in the slider.
 * @param img The resource ID of the image for the slider item.
 * @param title The title text of the slider item.
 * @param subtitle The subtitle text of the slider item.
 * @param minimumOrder Whether the item represents a minimum order banner.
 * @param deliveryDate Whether the item represents a delivery date banner.
 */
data class SliderItemNativeCart(
    val img: Int,
    val title: String,
    val subtitle: String,
    val minimumOrder: Boolean,
    val deliveryDate: Boolean
)

/** The name CartBannerManager, CartOverviewPresenter and CartOverviewView use for a slider item. */
typealias SliderItem = SliderItemNativeCart
