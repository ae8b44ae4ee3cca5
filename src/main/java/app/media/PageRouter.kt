/*
 * Sorts app and web URLs into page kinds, using the path fragments and base URL held in a
 * ContextConfig. Most checks normalize the input through UrlUtil, strip the configured base URL,
 * then match a configured path by prefix, substring or equality. getPageType runs these checks in
 * a fixed order, and the first match wins. One shared instance comes from getOrCreate, which swaps
 * in a new config on later calls. baseUrl and paths are getters that read the current config on
 * each access, so every holder of the instance sees the swap.
 */
package app.media

import android.net.Uri

import androidx.annotation.VisibleForTesting

import app.ui.TextHighlighter

import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.contextapi.PathsObject

import java.util.Locale

class PageRouter(private var config: ContextConfig) {
    /**
     * Page kinds that getPageType can return; UNKNOWN is the fallback when no check matches.
     */
    enum class PageType {
        SHOP, CHECKOUT_OVERVIEW, CHECKOUT_FINISH, CHECKOUT_PREVIEW, ACCOUNT, SEARCH, BONUS_POINTS_OVERVIEW, PRODUCT_DETAILS, LOGIN, MAGAZINE, REFERAFRIEND, EMPTY_CART, CHECKOUT_EDIT_PAYMENT, REORDER, UNKNOWN
    }

    val baseUrl: String?
        get() = UrlUtil.normalizeUrl(config.website.baseUrl)

    private val paths: PathsObject
        get() = config.website.paths

    /**
     * Returns the last "/"-separated piece of a base-stripped URL under "/shop", or null
     * otherwise. For "/shop/shoes/123" it returns "123". Kotlin's split keeps a trailing empty
     * piece, so a path ending in "/" yields "".
     */
    fun getLastShopSegment(url: String?): String? {
        val normalized = UrlUtil.normalizeUrl(url)
        val `in` = stripBaseUrl(normalized)
        var segment: String? = null
        if (`in` != null && `in`.startsWith("/shop")) {
            val parts = `in`.split("/").toTypedArray()
            segment = parts[parts.size - 1]
        }
        return segment
    }

    /**
     * Order matters: product pages are tested before the cart, and the bare "shop" substring test
     * comes before account, search, bonus points, magazine, invitations and reorder. A URL
     * containing "shop" therefore never reaches those later kinds. The login, search, magazine and
     * invitations helpers receive the raw argument, not the normalized url.
     */
    fun getPageType(urlToCheck: String?): PageType {
        val url = UrlUtil.normalizeUrl(urlToCheck)
        val finish = paths.checkoutFinish
        val preview = paths.checkoutPreview
        val emptyCart = paths.emptyCart
        val editPayment = paths.editPayment
        val reorder = config.website.paths.reorder

        return if (isProductPage(url)) {
            PageType.PRODUCT_DETAILS
        } else if (url?.contains(paths.cart) == true) {
            PageType.CHECKOUT_OVERVIEW
        } else if (url != null && finish != null && url.contains(finish)) {
            PageType.CHECKOUT_FINISH
        } else if (url != null && preview != null && url.contains(preview)) {
            PageType.CHECKOUT_PREVIEW
        } else if (url != null && emptyCart != null && url.contains(emptyCart)) {
            PageType.EMPTY_CART
        } else if (url != null && editPayment != null && url.contains(editPayment)) {
            PageType.CHECKOUT_EDIT_PAYMENT
        } else if (isLoginPage(urlToCheck)) {
            PageType.LOGIN
        } else if (url?.contains("shop") == true) {
            PageType.SHOP
        } else if (url?.contains(paths.account) == true) {
            PageType.ACCOUNT
        } else if (isSearchPage(urlToCheck)) {
            PageType.SEARCH
        } else if (url?.contains(paths.bonusPoints) == true) {
            PageType.BONUS_POINTS_OVERVIEW
        } else if (isMagazinePage(urlToCheck)) {
            PageType.MAGAZINE
        } else if (isInvitationsPage(urlToCheck)) {
            PageType.REFERAFRIEND
        } else if (url?.contains(reorder) == true) {
            PageType.REORDER
        } else {
            PageType.UNKNOWN
        }
    }

    /**
     * Whether the section is the shop's own product section (the website's root product group),
     * whose pages the app shows natively.
     */
    fun containsSection(section: String?): Boolean {
        return section != null && section == config.website.rootProductGroup
    }

    fun isBonusPointsPage(url: String?): Boolean {
        return PageType.BONUS_POINTS_OVERVIEW == getPageType(url)
    }

    /**
     * True when the normalized, base-stripped URL starts with the configured picture upload path.
     * False on null input or when that path is not configured.
     */
    fun isPictureUploadPath(input: String?): Boolean {
        if (input == null) return false
        val url = UrlUtil.normalizeUrl(input)
        val `in` = stripBaseUrl(url)
        val pictureUpload = paths.pictureUpload
        if (`in` == null || pictureUpload == null) return false
        return `in`.startsWith(pictureUpload)
    }

    /**
     * Only the parsed URI path is checked against the base URL, and the result must be empty or
     * "/". Any scheme other than "native" or "app" counts as web, and so does a missing scheme.
     */
    fun isHomePage(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        val `in` = stripBaseUrl(uri.path)
        val scheme = uri.scheme
        return `in` != null && isWebScheme(scheme) &&
                (`in`.isEmpty() || `in` == "/")
    }

    /** @return `true` in case it represent any of the given login pages */
    fun isLoginPage(url: String?): Boolean {
        if (url == null) return false
        // Sign-up and plain login path lists both count as login.
        return containsAnyPath(url, paths.loginPaths.withSignup)
                || containsAnyPath(url, paths.loginPaths.withoutSignup)
    }

    /** @return `true` in case it refers to a register page */
    fun isSignupPage(url: String?): Boolean {
        if (url == null) return false
        return containsAnyPath(url, paths.loginPaths.withSignup)
    }

    fun isMagazinePage(url: String?): Boolean {
        if (url == null) return false

        // Only input starting with "http" in any case, which includes "https", is compared. The
        // match is full equality of the normalized URL with the magazine path, not a prefix.
        return if (url.lowercase(Locale.getDefault()).startsWith("http")) {
            UrlUtil.normalizeUrl(url) == paths.magazine
        } else false
    }

    fun isAccountPage(url: String?): Boolean {
        // Plain case-sensitive substring match on the raw URL, with no normalization.
        return containsAnyIn(url, paths.account)
    }

    fun isNewsletterPage(url: String?): Boolean {
        if (url == null) return false
        // Prefix match after normalization and base stripping; an unconfigured newsletter path
        // gives false.
        val input = stripBaseUrl(UrlUtil.normalizeUrl(url))
        val newsletter = paths.newsletter

        return if (input == null || newsletter == null) false else input.startsWith(newsletter)
    }

    fun isInvitationsPage(input: String?): Boolean {
        if (input == null) return false
        val url = stripBaseUrl(UrlUtil.normalizeUrl(input))
        val invitations = paths.invitations
        return if (url == null || invitations == null) false else url.startsWith(invitations)
    }

    /**
     * True for a SHOP page whose stripped path, after all trailing slashes are removed, has
     * exactly two '/' characters, such as "/shop/shoes". This only applies when the categories API
     * is configured.
     */
    fun isCategoryPage(url: String?): Boolean {
        val `in` = UrlUtil.normalizeUrl(url)
        var cleanedUrl = stripBaseUrl(`in`) ?: return false
        while (cleanedUrl.endsWith("/")) {
            cleanedUrl = cleanedUrl.take(cleanedUrl.length - 1)
        }

        return if (config.services.shopCategoriesApi
                == null || getPageType(url) !== PageType.SHOP
            ) false else TextHighlighter.countChar(cleanedUrl, '/') == 2
    }

    /**
     * The input is not normalized here, only base-stripped. The last segment must parse as an Int
     * and contain no "-". "/shop/x/123" is true, while "/shop/x/12-3" and an out-of-range
     * "99999999999" are false, because toInt throws NumberFormatException for the latter.
     */
    fun isProductPage(input: String?): Boolean {
        val url = stripBaseUrl(input)
        if (url != null && url.startsWith("/shop")) {
            val parts = url.split("/").toTypedArray()
            val segment = parts[parts.size - 1]
            return !segment.contains("-") && try {
                segment.toInt()
                true
            } catch (e: NumberFormatException) {
                false
            }
        }
        return false
    }

    fun isReorderPage(url: String?): Boolean {
        // Matches the configured reorder path or the fixed page name, as raw substrings.
        return containsAnyIn(url, paths.reorder, "reOrderProducts.htm")
    }

    fun isSearchPage(url: String?): Boolean {
        if (url == null) {
            return false
        }
        // The fixed search page is accepted before the configured search path is consulted.
        if (url.contains("/esearch.htm")) {
            return true
        }
        val paths = paths
        val search = paths.search
        return url.contains(search)
    }

    /**
     * Removes the base URL from the start of the given URL if not null.
     */
    @VisibleForTesting
    fun stripBaseUrl(fullUrl: String?): String? {
        var result = fullUrl
        if (result != null) {
            val baseUrl = baseUrl
            // Removes at most one leading copy of the base URL; input that does not start with it
            // is returned unchanged.
            if (baseUrl != null && result.startsWith(baseUrl)) {
                result = result.removePrefix(baseUrl)
            }
        }

        return result
    }

    private fun isWebScheme(scheme: String?): Boolean {
        return !("native" == scheme || "app" == scheme)
    }

    fun containsAnyPath(urlToCheck: String?, paths: List<String>?): Boolean {
        // Returns on the first path contained in the normalized URL. One trailing "/" is dropped
        // from the URL before comparing, and configured entries that normalize to null are
        // skipped.
        var url = UrlUtil.normalizeUrl(urlToCheck) ?: return false
        if (paths == null) return false
        for (s in paths) {
            val path: String = UrlUtil.normalizeUrl(s) ?: continue
            if (url.endsWith("/")) {
                url = url.take(url.length - 1)
            }
            if (url.contains(path)) {
                return true
            }
        }
        return false
    }

    companion object helper {
        private var instance: PageRouter? = null

        /**
         * Raw substring test against each fragment, so any single hit returns true.
         */
        private fun containsAnyIn(urlToCheck: String?, vararg paths: String): Boolean {
            if (urlToCheck == null) { return false }

            for (path in paths) {
                if (urlToCheck.contains(path)) {
                    return true
                }
            }

            return false
        }

        @JvmStatic
        @Synchronized
        fun getOrCreate(config: ContextConfig): PageRouter {
            if (instance == null) {
                instance = PageRouter(config)
            } else {
                instance?.config = config
            }
            return instance!!
        }

        @JvmStatic
        fun isCheckoutUrl(url: String?): Boolean {
            // Substring match on the raw URL against fixed checkout and payment host fragments.
            return containsAnyIn(url, "checkout", "payments.shop.example", "paypal.com")
        }

        @JvmStatic
        fun isPaymentUrl(currentUrl: String?, newUrl: String?): Boolean {
            if (currentUrl == null) { return false }
            if (newUrl == null) { return false }
            if (newUrl.contains("checkout/apppaymentrouter")) {
                return true
            }
            val normalizedUrl = UrlUtil.normalizeUrl(currentUrl)
            return (normalizedUrl?.contains("paymentrouter") == true
                    || normalizedUrl?.contains("preview") == true
                    || normalizedUrl?.contains("/account/orders/detail/") == true) && (newUrl.contains(
                "ideal"
            ) || newUrl.contains("dotpay"))
        }
    }
}
