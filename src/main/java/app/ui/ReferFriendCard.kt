/*
 * Decides whether the refer-a-friend card may appear and builds its message from the current
 * points count. The card shows only when the user isn't known to be logged out, the feature flag
 * allows it, points are positive, and the user hasn't dismissed it for good. Dismissal is stored
 * in private preferences named after this class.
 */
package app.ui

import android.content.Context
import app.core.FeatureFlags
import auth.session.SessionManager
import de.bitiba.R

open class ReferFriendCard {
    private val context: Context
    private val cardState: FeatureFlags
    private var zooPoints = 0
    private val callback: SessionManager?

    constructor(context: Context, callback: SessionManager?) {
        this.context = context
        cardState = FeatureFlags(context)
        this.callback = callback
    }

    fun buildReferralMessage(): String {
        val originalString = context.getString(R.string.msg_refer_a_friend)
        // With 150 points, for example, every {zoopoint} placeholder in the string becomes 150.
        return originalString.replace("{zoopoint}", zooPoints.toString())
    }

    fun hideCardForever() {
        val preferences = context.getSharedPreferences(
            ReferFriendCard::class.java.simpleName, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean("dontShowFloatingCardAnymore", true)
        // commit writes synchronously, so isHiddenForever returns true immediately afterwards.
        editor.commit()
    }

    protected open fun canShowCard(): Boolean {
        return cardState.isReferFriendEnabled
    }

    fun setZooPoints(zooPoints: Int) {
        this.zooPoints = zooPoints
    }

    fun isHiddenForever(): Boolean {
        val preferences = context.getSharedPreferences(
            ReferFriendCard::class.java.simpleName, Context.MODE_PRIVATE)
        return preferences.getBoolean("dontShowFloatingCardAnymore", false)
    }

    fun shouldShowCard(): Boolean {
        // A null callback skips the login check, leaving only the flag, points and dismissal
        // conditions.
        return if (callback != null && !callback.isLoggedIn()) {
            false
        } else (canShowCard() && zooPoints > 0 && !isHiddenForever())

    }
}
