package app.text

import android.text.Html

/**
 * Reduces a piece of HTML to its plain text, the way tracking sends names and search terms: tags
 * dropped, entities decoded, runs of whitespace collapsed to one space, trimmed.
 */
object TextCleaner {

    @JvmStatic
    fun clean(html: String): CleanedText {
        return CleanedText(html)
    }

    class CleanedText(private val html: String) {

        fun text(): String {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
                .replace(Regex("\\s+"), " ")
                .trim()
        }
    }
}
