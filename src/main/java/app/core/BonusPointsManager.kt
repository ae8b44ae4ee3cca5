/*
 * Fetches bonus-point feature flags for a site through Adobe Target and caches the raw response in
 * shared companion state. fetchBonusPoints sends a request unless a response for that same site is
 * already cached. The content callback stores the JSON through cacheSiteResponse, and the isBonus
 * checks read it, returning false until a response arrives.
 */
package app.core

import com.adobe.marketing.mobile.Target
import com.adobe.marketing.mobile.TargetRequest

class BonusPointsManager {

    companion object {
        @Volatile
        private var responseJson: String? = null
        @Volatile
        private var siteId: Int = -1
        private var requestedSiteId: Int = -1
        private val lock = Any()

        fun isBonusBoxEnabled(): Boolean {
            // Both checks are plain substring tests on the raw JSON, so the key merely appearing
            // counts as enabled.
            val json = responseJson ?: return false
            return json.contains("bonus_points_box_enabled")
        }

        fun isBonusTagsEnabled(): Boolean {
            val json = responseJson ?: return false
            return json.contains("bonus_points_tags_enabled")
        }

        fun fetchBonusPoints(siteId : Int) {
            synchronized(lock) {
                if (responseJson == null || BonusPointsManager.siteId != siteId) {
                    requestedSiteId = siteId
                    val targetParameters = hashMapOf<String, String>()
                    targetParameters["siteId"] = siteId.toString()
                    targetParameters["application"] = "mobile-app-android-" + FeatureFlags.getAppBrandName()
                    val profileParameters = hashMapOf<String, String>()
                    val request = TargetRequest.Builder("bonusPointsTagsAndBox", "")
                        .setMboxParameters(targetParameters)
                        .setContentCallback { json -> cacheSiteResponse(siteId, json) }
                        .build()

                    Target.loadRequests(arrayListOf(request), profileParameters)
                }
            }
        }

        /**
         * Drops stale answers: after fetching site 1 and then site 2, a late response for site 1
         * no longer matches requestedSiteId and is ignored.
         */
        private fun cacheSiteResponse(siteId: Int, json: String) {
            synchronized(lock) {
                if (siteId != requestedSiteId) return
                BonusPointsManager.responseJson = json
                BonusPointsManager.siteId = siteId
            }
        }
    }
}
