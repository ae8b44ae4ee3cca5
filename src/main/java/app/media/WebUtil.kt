/*
 * Sets WebView cookies for the shop origin or a given URL, and routes links from web content to
 * the dialer, a mail chooser, messaging apps, the native product page or an external viewer.
 * openExternalLink is the dispatcher: it uses PageRouter with the active ContextConfig to detect
 * product pages, and otherwise opens only hosts on a fixed list. setWebCookies reads
 * UrlUtil.baseUrl3, so UrlUtil must be configured first, and it requests a session when no sid
 * cookie exists. joinPath concatenates path pieces with single separators and UrlUtil uses it too.
 */
package app.media

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import android.widget.Toast
import app.core.FeatureFlags2
import app.core.HttpClientFactory
import app.core.IntentFactory
import auth.session.WebCookieManager
import com.adobe.marketing.mobile.Identity
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.presentation.pdp.ProductDetailActivity
import retrofit2.Response
import shop.ShopClient
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder

/**
 * A helper class for often-used web utility functions.
 */
object WebUtil {
    private val TAG = WebUtil::class.java.simpleName

    /**
     * Requests the marketing cloud ID from Adobe Identity and stores it as a web cookie
     * for the host of the given base URL.
     */
    fun syncMarketingCloudId(baseUrl: String) {
        // The callback runs asynchronously, so the cookie is written only after Identity returns
        // the ID.
        Identity.getExperienceCloudId { vid ->
            setMarketingCloudCookie(baseUrl, vid)
        }
    }

    private fun setMarketingCloudCookie(baseUrl: String, cookieValue: String) {
        val url = URI.create(baseUrl).host
        val cookieString = "adb_MrktCloudId=$cookieValue"
        CookieManager.getInstance().setCookie(url, cookieString)
    }

    /**
     * This method sets the web cookies `MOBILE_APP`, `MOBILE_APP_VERSION` and `_zpLanguage`
     * for the shop's base URL and requests a session if no `sid` cookie exists yet.
     */
    @Synchronized
    fun setWebCookies(language: String?) {
        val cookieManager = CookieManager.getInstance()
        val baseUrl: String? = UrlUtil.baseUrl3
        // Only the host of the configured origin is used as the cookie key.
        val url = URI.create(baseUrl).host

        cookieManager.setCookie(url, "MOBILE_APP=android")
        // The version value is fixed text combined with the platform name from FeatureFlags2.
        cookieManager.setCookie(url, "MOBILE_APP_VERSION=prod | " + FeatureFlags2.getPlatformName() + " 14.4.0 (161421178)")
        language?.also { cookieManager.setCookie(url, "_zpLanguage=$it") }

        // Reads sid from the cookies already stored for the base URL; a missing or empty value
        // triggers the session request below.
        val cookie: String? = WebCookieManager.getCookieValue(WebCookieManager.getCookie2(baseUrl), "sid")
        if (TextUtils.isEmpty(cookie)) {
            // The request uses a new client with its own cookie store, and both callbacks ignore
            // the outcome, so nothing in this method waits for or checks the result.
            ShopClient(
                    baseUrl = baseUrl!!,
                    client = HttpClientFactory.createOkHttpClientWithCookieStore())
                    .fetchSessionId()
                    .enqueue(
                            object : retrofit2.Callback<String> {
                                override fun onResponse(call: retrofit2.Call<String>, response: Response<String>) {
                                }

                                override fun onFailure(call: retrofit2.Call<String>, t: Throwable) {
                                }
                            }
                    )
        }
    }

    /**
     * Sets the same app cookies as setWebCookies for the host of an arbitrary URL, without the sid
     * check or the session request.
     */
    @Synchronized
    fun setCookiesForUrl(url: String, language: String?) {
        val cookieManager = CookieManager.getInstance()
        val domain = URI.create(url).host
        cookieManager.setCookie(domain, "MOBILE_APP=android")
        cookieManager.setCookie(domain,
                "MOBILE_APP_VERSION=prod | " + FeatureFlags2.getPlatformName() + " 14.4.0 (161421178)")

        language?.also { cookieManager.setCookie(domain, "_zpLanguage=$it") }
    }

    private fun isKnownDomain(url: String): Boolean {
        return when {
            url.startsWith("www.google") -> {
                true
            }
            else -> {
                val domains = arrayOf(
                        "google.com",
                        "apple.com",
                        "facebook.com",
                        "instagram.com",
                        "youtube.com",
                        "twitter.com",
                        "pinterest.com"
                )
                for (domain in domains) {
                    if (url.endsWith(domain)) return true
                }
                false
            }
        }
    }


    /**
     * Starts an ACTION_VIEW intent; a null uri, or no app able to handle it, is silently ignored.
     */
    private fun openUri(context: Context, uri: Uri?) {
        if (uri != null) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                //no valid handler
            }
        }
    }

    /**
     * This method opens phone, mail, Messenger and WhatsApp links, product pages and links to
     * known domains in the associated activities or apps.
     *
     * @param context       Caller context
     * @param url           Link to open
     * @param contextConfig Context configuration of the active shop
     * @return true if link was successfully opened, false otherwise
     */
    fun openExternalLink(context: Context, url: String?, contextConfig: ContextConfig): Boolean {
        url?.also { data ->
            val uri: Uri = Uri.parse(data)
            if (url.startsWith("tel:")) {
                uri.run {
                    try {
                        context.startActivity(IntentFactory.createDialIntent(this))
                    } catch (e: ActivityNotFoundException) {
                        //no valid handler
                    }
                }
                return true
            } else if (url.startsWith("mailto:")) {
                context.startActivity(Intent.createChooser(IntentFactory.createEmailIntent(url), ""))
                return true
            } else if (url.startsWith("fb-messenger://")) {
                shareViaFacebookMessenger(context, url)
                return true
            } else if (url.startsWith("whatsapp://")) {
                openUri(context, uri)
                return true
            } else {
                // Product pages open natively: PageRouter decides from the path, and
                // getLastShopSegment supplies the product code; without a code the link falls
                // through to the known-domain check.
                PageRouter.helper.getOrCreate(contextConfig).apply {
                    val pdpPath = UrlUtil.getUriPath(url)
                    if (isProductPage(pdpPath)) {
                        val productCode: String? = getLastShopSegment(url)
                        val urlPath = UrlUtil.getUriPath(url)
                        // The brand argument is the path up to its last slash, as
                        // getFirstPathSegment produces it.
                        val brand = UrlUtil.getFirstPathSegment(url)

                        productCode?.also {
                            ProductDetailActivity.start(context, it, urlPath, url, brand)
                            return true
                        }
                    }
                }

                // The allow-list check needs a host; links without one end up returning false.
                uri.host?.apply {
                    val urlHost = lowercase()

                    if (isKnownDomain(urlHost)) {
                        openUri(context, uri)
                        return true
                    }
                }
            }
        }

        // return false for any link that was not handled above
        return false
    }

    fun shareViaFacebookMessenger(context: Context, url: String) {
        val share = Intent()
        share.action = Intent.ACTION_SEND

        val linkIndex = url.indexOf("link=")
        // The offset of 5 is the length of "link=", so the text starts right after the equals
        // sign.
        val text: String = if (linkIndex >= 0) url.substring(linkIndex + 5) else url

        var decodedUrl = text
        try {
            decodedUrl = URLDecoder.decode(text, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.localizedMessage
        }

        share.putExtra(Intent.EXTRA_TEXT, decodedUrl)
        share.type = "text/plain"
        share.setPackage("com.facebook.orca")
        // Tries the first messenger package, falls back to a second one, and shows a toast when
        // neither is installed.
        try {
            context.startActivity(share)
        } catch (e: ActivityNotFoundException) {
            share.setPackage("com.facebook.mlite")
            try {
                context.startActivity(share)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(context, R.string.fb_app_notinstalled_toast, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A slash is added between neighbours only when the left piece does not end with one and the
     * right piece does not start with one: ("a", "b/", "c") gives "a/b/c". No arguments give an
     * empty string.
     */
    fun joinPath(vararg values: String): String {
        val builder = StringBuilder()
        for (index in 0..values.size - 1) {
            builder.append(values[index])
            if (!values[index].endsWith("/")) {
                if (index < values.size - 1) {
                    if (!values[index + 1].startsWith("/")) {
                        builder.append("/")
                    }
                }
            }
        }
        return builder.toString()
    }
}
