/*
 * String helpers for search display; highlight turns em tags into bold, coloured HTML markup that
 * callers still need to render as HTML.
 */
package app.ui

import android.text.SpannableStringBuilder

object TextHighlighter {
    @JvmStatic
    fun highlight(text: String?, colorCode: String): String {
        // Null text gives an empty string; "a <em>b</em>" with "#f00" becomes "a <b><font
        // color='#f00'>b</font></b>".
        return if (text == null) {
            ""
        } else Regex("<em>").replace(text,
                "<b><font color='" + colorCode + "'>").replace(Regex("</em>"), "</font></b>")
    }

    @JvmStatic
    fun countChar(text: String?, delimiter: Char): Int {
        // Null text counts as zero.
        return text?.filter { it == delimiter }?.length ?: 0
    }

    @JvmStatic
    fun withAsterisks(text: String, asterisks: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        spannable.append(asterisks)
        spannable.append(text)
        return spannable
    }
}
