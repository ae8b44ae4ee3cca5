package search

import android.text.TextUtils

/**
 * Encodes a typed search term into the form the search state keeps: HTML special characters
 * (&, <, >, quotes) escaped. Tracking reads it back through Html.fromHtml / TextCleaner.
 */
object QueryEncoder {

    @JvmStatic
    fun encode(query: String): String {
        return TextUtils.htmlEncode(query)
    }
}
