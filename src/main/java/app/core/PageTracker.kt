/*
 * Keeps process-wide page state for analytics and sends states, actions and errors through
 * MobileCore. Callers build context data from the default or orientation helpers and add
 * subsections with putSubsections. They then call trackState, which derives a screen name and
 * fills previous-page keys from the stored current page before sending. The stored current and
 * previous pages are shared mutable state that trackState advances. markPreviousPage arms a
 * one-shot replay, and setConfig supplies strings that the default data copies.
 */
package app.core

import android.content.Context
import android.content.res.Configuration
import android.view.accessibility.AccessibilityManager
import app.media.UrlUtil
import account.UserSession
import com.adobe.marketing.mobile.MobileCore

class PageTracker {
    companion object {
        private var pageType = "not_applicable"
        private var pageSection = "not_applicable"
        private var screenName = "not_applicable"

        /**
         * Previous page saved at the last screen change; it is replayed once when
         * previousPageValid has been set by markPreviousPage.
         */
        private var prevPageType = "not_applicable"
        private var prevSection = "not_applicable"
        private var prevScreenName = "not_applicable"

        private var language = ""
        private var firebaseRemoteConfig = ""

        private var previousPageValid = false
        private var accessibilityChecked = false

        /**
         * When the incoming screen name differs from the stored one, the stored page becomes the
         * prv keys and the saved previous page, and the incoming values become current. Example:
         * stored 'home', incoming 'cart' gives prvscreenname 'home' and makes 'cart' current. On a
         * repeat of the same screen, the saved previous page is sent once if armed; otherwise the
         * prv keys are not_applicable.
         */
        private fun trackPreviousPage(contextData: MutableMap<String, String>) {
            if (contextData["app.page.screenname"] != getCurrentScreenName()) {
                contextData["app.page.prvpagetype"] = getCurrentPageType()
                contextData["app.page.prvsection"] = getCurrentPageSection()
                contextData["app.page.prvscreenname"] = getCurrentScreenName()
                prevPageType = getCurrentPageType()
                prevSection = getCurrentPageSection()
                prevScreenName = getCurrentScreenName()


                //Put current context data to screen
                contextData["app.page.pagetype"]?.let { updatePageType(it) }
                contextData["app.page.section"]?.let { updatePageSection(it) }
                contextData["app.page.screenname"]?.let { updateScreenName(it) }

            } else {
                if (previousPageValid) {
                    contextData["app.page.prvpagetype"] = prevPageType
                    contextData["app.page.prvsection"] = prevSection
                    contextData["app.page.prvscreenname"] = prevScreenName
                    previousPageValid = false
                } else {
                    contextData["app.page.prvpagetype"] = "not_applicable"
                    contextData["app.page.prvsection"] = "not_applicable"
                    contextData["app.page.prvscreenname"] = "not_applicable"
                }
            }
        }

        /**
         * For webview pages or maps without a page type, any screen name the caller supplied is
         * left in place.
         */
        private fun addScreenName(contextData: MutableMap<String, String>) {
            val pageName = buildPageName(contextData)
            if (pageName != null) {
                contextData["app.page.screenname"] = pageName
            }
        }

        /**
         * Returns the lowercased segment with underscores turned into spaces, or not_applicable
         * when the list is too short.
         */
        private fun extractSubsection(data: List<String>, index: Int): String {
            return if (data.size >= (index + 1)) {
                data[index].lowercase().replace("_", " ")
            } else {
                "not_applicable"
            }
        }

        /**
         * Joins every segment from index to the end with slashes, so deeper paths collapse into
         * the last subsection.
         */
        private fun extractJoinedSubsection(data: List<String>, index: Int): String {
            return if (data.size >= (index + 1)) {
                data
                    .subList(index, data.size)
                    .joinToString("/")
                    .lowercase()
                    .replace("_", " ")
            } else {
                "not_applicable"
            }
        }

        //Builds subsections like -> app.page.subsection2... from url string
        @JvmStatic
        fun putSubsections(contextData: MutableMap<String, String>, urlString: String?) {
            // Strips all leading slashes and drops the query before splitting. Example:
            // '/shop/dogs/food_dry/brand?x=1' gives subsection2 'dogs', subsection3 'food dry',
            // subsection4 'brand' and subsection5 not_applicable. Segment 0 is never used, and
            // null or empty input sets all four to not_applicable.
            val subsections = run {
                var url = urlString
                if (url.isNullOrEmpty()) {
                    return@run emptyList<String>()
                }
                while (url!!.startsWith("/")) {
                    url = url.substring(1)
                }

                if (url.contains("?")) {
                    url = url.substring(0, url.indexOf("?"))
                }
                url.split("/")
            }

            contextData["app.page.subsection2"] = extractSubsection(subsections, 1)
            contextData["app.page.subsection3"] = extractSubsection(subsections, 2)
            contextData["app.page.subsection4"] = extractSubsection(subsections, 3)
            contextData["app.page.subsection5"] = extractJoinedSubsection(subsections, 4)
        }

        /**
         * Joins the page type with each usable subsection using ': '. Example: 'category', 'dogs'
         * and 'food dry' give 'category: dogs: food dry'.
         */
        @JvmStatic
        fun buildPageName(contextData: Map<String, String>): String? {
            contextData["app.page.pagetype"]?.let { pageType ->
                if (pageType == "webview") return null
                var pageName: String = pageType

                if (contextData["app.page.subsection2"] != null && contextData["app.page.subsection2"] != "not_applicable") {
                    pageName += ": ${contextData["app.page.subsection2"]}"
                }

                if (contextData["app.page.subsection3"] != null && contextData["app.page.subsection3"] != "not_applicable") {
                    pageName += ": ${contextData["app.page.subsection3"]}"
                }

                if (contextData["app.page.subsection4"] != null && contextData["app.page.subsection4"] != "not_applicable") {
                    pageName += ": ${contextData["app.page.subsection4"]}"
                }

                if (contextData["app.page.subsection5"] != null && contextData["app.page.subsection5"] != "not_applicable") {
                    pageName += ": ${contextData["app.page.subsection5"]}"
                }

                return pageName
            } ?: return null
        }

        /**
         * Builds a fresh map on every call, so host, login status and the setConfig values reflect
         * the moment of the call.
         */
        @JvmStatic
        fun getDefaultContextData(): Map<String, String> {
            val result = mutableMapOf<String, String>()

            //host & shop.country
            val shopHost = UrlUtil.getBaseDomain(UrlUtil.baseUrl3)
            if (!shopHost.isNullOrEmpty()) {
                val domain = shopHost.substring(shopHost.lastIndexOf(".") + 1, shopHost.length)
                result["app.hostname"] = shopHost
                result["app.shop.country"] = domain
            }

            result["app.language"] = language;
            result["app.firebase_remoteconfig"] = firebaseRemoteConfig;

            //appname
            result["app.appname"] = FeatureFlags.getAppBrandName()

            result["app.login.status"] = if (UserSession.getInstance().isLoggedIn()) {
                "user_loggedin"
            } else {
                "user_not_loggedin"
            }

            result["app.page.isShop"] = "no"
            result["app.page.section"] = "not_applicable"
            result["app.page.pagetype"] = "not_applicable"
            result["app.page.categorylevel"] = "not_applicable"

            return result
        }

        /**
         * A null context or missing configuration falls through to portrait.
         */
        @JvmStatic
        fun getOrientationContextData(context: Context?): Map<String, String> {
            return getDefaultContextData() + ("app.orientation" to (if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"))
        }

        @JvmStatic
        fun getCurrentScreenName(): String {
            return screenName;
        }

        @JvmStatic
        fun getCurrentPageSection(): String {
            return pageSection;
        }

        @JvmStatic
        fun getCurrentPageType(): String {
            return pageType;
        }

        fun markPreviousPage() {
            previousPageValid = true
        }

        @JvmStatic
        fun updateScreenName(screenName: String) {
            this.screenName = screenName;
        }

        @JvmStatic
        fun updatePageSection(pageSection: String) {
            this.pageSection = pageSection;
        }

        @JvmStatic
        fun updatePageType(pageType: String) {
            this.pageType = pageType;
        }

        /**
         * Checks at most once per process: the flag is set even when accessibility is off.
         */
        fun checkAccessibility(context: Context) {
            if (!accessibilityChecked) {
                val accessibilityManager =
                    context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

                if (accessibilityManager?.isEnabled == true) {
                    MobileCore.trackAction("app.accessibility: enabled", null)
                }
                accessibilityChecked = true
            }
        }

        @JvmStatic
        fun trackError(subState: String, errorType: String) {
            MobileCore.trackAction(
                "app.error", getDefaultContextData() + mapOf<String, String>(
                    "app.sub_state" to subState,
                    "app.error_type" to errorType
                )
            )
        }

        /**
         * Works on a copy of the caller's map. addScreenName must run first, so the comparison
         * uses the derived screen name.
         */
        @JvmStatic
        fun trackState(state: String, contextData: Map<String, String>) {
            val mutableData = contextData.toMutableMap()

            addScreenName(mutableData)
            trackPreviousPage(mutableData)

            MobileCore.trackState(state, mutableData)
        }

        fun setConfig(firebaseRemoteConfig: String, language: String) {
            this.firebaseRemoteConfig = firebaseRemoteConfig;
            this.language = language;
        }
    }
}
