/*
 * Keeps a one-way "hidden" flag for the feedback card in a private SharedPreferences file named
 * after this object, and decides whether the card is offered from the current country's id alone.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import app.core.CountryStore

object FeedbackCardPrefs {
    private const val IS_FEEDBACK_CARD_HIDDEN = "isFeedbackCardHidden"

    private fun getDefaultPreferences(context: Context): SharedPreferences =
            context.getSharedPreferences(
                    FeedbackCardPrefs::class.java.simpleName,
                    Context.MODE_PRIVATE
            )

    fun hideFeedbackCard(context: Context) {
        with(getDefaultPreferences(context).edit()) {
            putBoolean(IS_FEEDBACK_CARD_HIDDEN, true)
            // commit writes synchronously, so the flag is stored before hideFeedbackCard returns.
            commit()
        }
    }

    fun isFeedbackCardHidden(context: Context): Boolean {
        // Defaults to false, so the card counts as visible until hideFeedbackCard has run once.
        return getDefaultPreferences(context).getBoolean(IS_FEEDBACK_CARD_HIDDEN, false)
    }

    fun isFeedbackCardAvailable(countryUtil: CountryStore): Boolean {
        return countryUtil.currentCountry.id == 3 ||
                countryUtil.currentCountry.id == 103
    }
}
