/*
 * Builds, normalizes and classifies shop URLs from state held in the companion object. configure
 * must run first: through initEnvironment it stores the custom override URL and the app scheme and
 * sets the inherited environment URLs, then it keeps the ContextConfig. baseUrl3 derives a scheme,
 * host and port origin from the config's website base URL or a non-empty override. Most path
 * builders append a path from contextConfig.website.paths to a base URL, and several of them throw
 * IllegalStateException while no config is set. The parsing helpers use java.net URL and URI or
 * android Uri, and return the input, null or an empty string when parsing fails.
 */
package app.media

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.imageurl.ApiConfig
import app.imageurl.UrlParams
import app.ui.EnvironmentDialog
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

/**
 * All state and functions live in the companion object, so callers use UrlUtil.name without an
 * instance.
 */
class UrlUtil : ApiConfig() {
    companion object {
        /**
         * Custom URL from EnvironmentDialog; when it is non-empty it wins over the config base URL
         * in baseUrl3.
         */
        private var overrideBaseUrl: String? = null
        /**
         * Read from string resources in initEnvironment and null until then, so isAppScheme(null)
         * is true before initialization.
         */
        private var appScheme: String? = null
        /**
         * Set only by configure; the path builders return null or throw while it is null.
         */
        private var contextConfig: ContextConfig? = null


        fun getSearchQuery(searchUrl: String): String? =
            UrlParams.getQueryParam(searchUrl, "q")

        fun getSortQuery(searchUrl: String): String? =
            UrlParams.getQueryParam(searchUrl, "sort")

        fun ensureHttps(url: String?): String? = when {
            (url?.startsWith("http") == false) -> "https:$url"
            else -> url
        }

        fun isValidUrl(url: String): Boolean = try {
            URL(url).toURI()
            true
        } catch (e: Exception) {
            false
        }

        /**
         * Cuts the query at the first adobe_mc= and drops everything after it, including later
         * parameters: "a=1&adobe_mc=x&b=2" becomes "a=1&".
         */
        private fun stripAdobeParams(query: String): String =
            if (query.contains("adobe_mc=")) {
                query.substring(0, query.indexOf("adobe_mc="))
            } else {
                query
            }

        /**
         * java.net.URI treats "|" as an illegal character, and URI.resolve in rewriteUri would
         * throw on it.
         */
        private fun encodePipes(url: String) = url.replace("|", "%7C")

        /**
         * The custom URL feeds both overrideBaseUrl, which baseUrl3 reads, and the inherited
         * customUrl; the three gateway URLs are fixed per environment.
         */
        fun initEnvironment(context: Context) {
            overrideBaseUrl = EnvironmentDialog.getCustomUrl(context)
            customUrl = overrideBaseUrl
            appScheme = context.getString(R.string.app_scheme)
            prodUrl = "https://mobile-api-gateway.public.shop.example"
            devUrl = "https://mobile-api-gateway.shpd.shop.example"
            testUrl = "https://mobile-api-gateway-test.shpd.shop.example"
        }

        /**
         * An absolute URL in its normalized ASCII form; anything that is no absolute URL (a path)
         * comes back unchanged, null as null.
         */
        fun normalizeUrl(url: String?): String? {
            if (url == null) return null
            return try {
                toNormalizedUrl(url)
            } catch (e: MalformedURLException) {
                url
            } catch (e: URISyntaxException) {
                url
            }
        }

        @Throws(URISyntaxException::class, MalformedURLException::class)
        private fun toNormalizedUrl(url: String): String {
            val parsedUrl = URL(url)
            return URI(parsedUrl.protocol, parsedUrl.userInfo, parsedUrl.host, parsedUrl.port, parsedUrl.path, parsedUrl.query, parsedUrl.ref).toASCIIString()
        }

        fun getHostAndPath(url: String): String {
            try {
                val normalizeUrl = toNormalizedUrl(url)
                val sb = StringBuilder()

                val uri = URI(normalizeUrl)

                sb.append(uri.host).append(uri.path)

                return sb.toString()
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Fills the {PDP_PATH} and {VARIANT_ID} placeholders of the configured stock-reminder
         * template and prefixes the website base URL; null when pdpPath is null or empty or the
         * template is empty.
         */
        fun buildStockReminderUrl(contextConfig: ContextConfig, pdpPath: String?, variantId: Int): String? {
            if (pdpPath != null) {
                val stockReminderPath = contextConfig.website.paths.stockReminder
                if (!TextUtils.isEmpty(stockReminderPath) && !TextUtils.isEmpty(pdpPath)) {
                    // One leading slash is dropped so the template controls separators: "/dog/123"
                    // with template "notify/{PDP_PATH}?v={VARIANT_ID}" and variant 7 gives
                    // "notify/dog/123?v=7".
                    val cleanPdpPath = if (pdpPath.startsWith("/")) pdpPath.substring(1) else pdpPath
                    val replacedPath = stockReminderPath.replace("{PDP_PATH}", cleanPdpPath)
                        .replace("{VARIANT_ID}", "" + variantId)

                    return contextConfig.website.baseUrl + replacedPath
                }
            }
            return null
        }

        fun rewriteUri(uri: URI, variantId: Int?): String {
            var file: String = uri.path
            variantId?.also { file = "/-$it${uri.path}" }
            if (uri.query != null) {
                val queryString = stripAdobeParams(uri.query)
                // A query made only of adobe_mc data strips to empty, and then no "?" is appended.
                if (queryString.isNotEmpty()) {
                    file += "?$queryString"
                }
            }
            uri.fragment?.run { file += "#$this" }
            // path, query and fragment come back decoded, so if the rebuilt string holds
            // characters URI rejects, resolve throws IllegalArgumentException and the unchanged
            // URI is returned.
            return try {
                val encodedFile = encodePipes(file)
                uri.resolve(encodedFile).toString()
            } catch (e: IllegalArgumentException) {
                uri.toString()
            }
        }

        fun isSameDomain(url: String?): Boolean {
            if (url == null) return false
            val baseDomain = getBaseDomain(baseUrl3)
            val baseDomainLower = baseDomain?.lowercase()
            val urlDomain = getBaseDomain(url)
            val urlDomainLower = urlDomain?.lowercase()
            return TextUtils.equals(baseDomainLower, urlDomainLower)
        }

        fun getBaseDomain(url: String?): String? {
            var domain: String? = extractHost(url)
            if (domain != null) {
                domain = domain.replace("beta-www.", "")
                domain = domain.replace("preview-www.", "")
                domain = domain.replace("www.", "")
                domain = domain.replace("m.", "")
                domain = domain.replace("develop.mesos.", "")
                domain = domain.replace("staging.mesos.", "")
            }
            return domain
        }

        fun toAbsoluteUrl(path: String): String {
            var path = path
            val lowerCaseUrl = path.lowercase()
            if (!lowerCaseUrl.startsWith("http://") && !lowerCaseUrl.startsWith("https://")) {
                val baseUrl = baseUrl3
                if (baseUrl != null && !baseUrl.endsWith("/") && !path.startsWith("/")) {
                    path = "/$path"
                }
                path = baseUrl3 + path
            }
            return path
        }

        fun withHttpScheme(url: String): String {
            var url = url
            if (!isValidUrl(url)) {
                if (url.contains("://")) {
                    val splitted = url.split("://").toTypedArray()
                    if (!splitted[0].equals("http", ignoreCase = true) || !splitted[0].equals("https", ignoreCase = true)) {
                        url = if (splitted[0].startsWith("https", ignoreCase = true)) {
                            "https://" + splitted[1]
                        } else {
                            "http://" + splitted[1]
                        }
                    }
                } else {
                    url = "http://$url"
                }
            }
            return url
        }

        val baseUrl3: String?
            get() {
                var base: String? = null
                contextConfig?.website?.apply { base = baseUrl }
                overrideBaseUrl?.takeIf { it.isNotEmpty() }?.also { base = it }

                base?.run {
                    val uri = Uri.parse(this)
                    base = "${uri.scheme}://${uri.host}"
                    if (uri.port != 80 && uri.port != -1) {
                        base += ":${uri.port}"
                    }
                }

                return base
            }

        fun getFirstPathSegment(url: String?): String {

            url?.also { data ->
                getUriPath(data)?.also { path ->
                    if (path.contains("/")) {
                        val pathSegments = path.substring(0, path.lastIndexOf("/"))
                        return pathSegments
                    }
                }
            }

            return ""
        }

        /**
         * Base URL, customer-pictures path and productPath are concatenated without added
         * separators; throws when no config, or no website in it, is available.
         */
        fun getCustomerPicturesUrl(productPath: String): String {
            if (contextConfig != null) {
                contextConfig?.website?.apply {
                    return baseUrl + paths.customerPictures + productPath
                }
            }
            throw IllegalStateException("UrlUtil not initialized. No context config available.")
        }

        /**
         * Takes the path of a customer-pictures URL, removes the customer-pictures segment, lets
         * PageRouter.stripBaseUrl derive the product path, and joins base URL, upload path and
         * product path. A null at any of these steps raises IllegalArgumentException; a missing
         * config or website raises IllegalStateException.
         */
        fun getPictureUploadUrl(customerPictureUrl: String): String {
            val pageRouter = contextConfig?.let { PageRouter.helper.getOrCreate(it) }

            if (contextConfig != null && pageRouter != null) {
                contextConfig?.website?.apply {
                    getUriPath(customerPictureUrl)?.also { path ->
                        paths.pictureUpload?.also { pictureUpload ->
                            val pdpPath: String? = pageRouter.stripBaseUrl(path.replace(paths.customerPictures, ""))
                            if (pdpPath != null) {
                                return WebUtil.joinPath(baseUrl, pictureUpload, pdpPath)
                            }
                        }
                    }
                    throw(IllegalArgumentException("Invalid URL specified, could not extract PDP path."))
                }
            }

            throw IllegalStateException("UrlUtil not initialized. No context config available.")
        }

        /**
         * Returns null instead of throwing when there is no config or the shipping-costs path is
         * empty.
         */
        fun getShippingCostsUrl(): String? {
            contextConfig?.also { config ->
                config.website?.apply {
                    paths.shippingCosts.takeIf { !it.isNullOrEmpty() }?.also {
                        return baseUrl + it
                    }

                }
            }
            return null
        }

        /**
         * This builder uses baseUrl3, so a non-empty override applies; the !! assertions throw
         * NullPointerException when baseUrl3 or the orderDelivery path is null.
         */
        fun getOrderDeliveryUrl(orderId: String): String {
            contextConfig?.also { config ->
                config.website?.apply {
                    paths?.also { pathSet ->
                        return WebUtil.joinPath(baseUrl3!!, pathSet.orderDelivery!!, orderId)
                    }
                }
            }
            throw IllegalStateException("UrlUtil not initialized. No context config available.")
        }

        fun getCouponUrl(couponCode: String): String = baseUrl3 + "/+" + couponCode

        /**
         * Firebase Dynamic Links builds a short link for url under the given domain prefix, with
         * forced redirect enabled; the result arrives asynchronously through onCompleteListener.
         */
        fun resolveDynamicLink(firebaseDynamicLinkDomain: String, url: String, onCompleteListener: OnCompleteListener<ShortDynamicLink>) {
            val navigationParameters = DynamicLink.NavigationInfoParameters.Builder().setForcedRedirectEnabled(true)
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(url))
                    .setDomainUriPrefix(firebaseDynamicLinkDomain)
                    .setNavigationInfoParameters(navigationParameters.build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(onCompleteListener)
        }

        /**
         * Recomputed on each read; null without a config or with an empty privacy path.
         */
        val dataProtectionPrivacy: String?
            get() {
                contextConfig?.website?.apply {
                    paths.dataProtectionPrivacy?.takeIf { (it.length > 0) }?.also { urlPath ->
                        return baseUrl + urlPath
                    }
                }
                return null
            }

        val mobileGatewayUrl: String
            get() = ApiConfig.getMobileGatewayUrl()


        fun getEnvironmentConfig(): ApiConfig.Environment2 = ApiConfig.getEnvironment()

        /**
         * The first segment of the URL's path, which names the site section it belongs to:
         * "/shop/dogs/123" gives "shop". Null without a path.
         */
        fun sectionFromUrl(url: String?): String? {
            // Empty pieces, such as the one before a leading slash or between doubled slashes, are
            // skipped.
            return getUriPath(url)?.split("/")?.firstOrNull { it.isNotEmpty() }
        }

        fun getUriPath(url: String?): String? {
            return url?.let { Uri.parse(it).path }
        }

        fun getProductReviewFeedbackUrl(productUrl: String): String? {
            getUriPath(productUrl)?.also { productPath: String ->
                contextConfig?.also { config ->
                    config.website?.apply {
                        val basePath = getUriPath(baseUrl)
                        // if the product path starts with the base path, strip it
                        val relativeProductPath = if (basePath != null && productPath.startsWith(basePath)) productPath.replaceFirst(basePath, "") else productPath
                        return baseUrl + paths.productReviewFeedbackForm + relativeProductPath
                    }
                }
            }
            return null
        }

        /**
         * Must run before baseUrl3 and the path builders can use the config; initEnvironment runs
         * first, so the override, the app scheme and the environment URLs are set as well.
         */
        fun configure(context: Context, config: ContextConfig) {
            initEnvironment(context)
            contextConfig = config
        }

        /**
         * Case-sensitive comparison against the scheme read in initEnvironment.
         */
        fun isAppScheme(schemeToCheck: String?): Boolean {
            return appScheme == schemeToCheck
        }
    }
}
