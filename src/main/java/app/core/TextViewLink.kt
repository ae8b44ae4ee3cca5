/*
 * Turns a TextView's text into a sentence with one clickable link that opens a URL in the app's
 * web activity. The {LINK} placeholder is replaced by the link words. A span is placed from the
 * first word's occurrence up to the end of the search word. A link movement method is then set so
 * taps reach the span.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.media.UrlUtil
import de.bitiba.R
import de.belvevel.lib.presentation.base.BaseWebActivity

/**
Replaces {LINK} with wortWithLink, and will open the given url when this link will be clicked.
 **/
fun TextView.linkify(stringText: String, wordWithLink: String, url: String, context: Context) {
    val replaceText = stringText.replace("{LINK}", wordWithLink)
    var firstWord = wordWithLink.trim()
    val firstWordLength = firstWord.split("\\s+").first().length

    if (firstWord.contains(" ")) {
        firstWord = firstWord.substring(0, firstWord.indexOf(" "))
    }

    val wordToSearch = if (firstWordLength <= 1) {
        " $firstWord${firstWord.length}"
    } else {
        wordWithLink.substring(wordWithLink.lastIndexOf(" ") + 1)
    }

    val startIndexOfLink = replaceText.indexOf(firstWord)
    val endIndexOfLink = replaceText.indexOf(wordToSearch) + wordToSearch.length


    val spannableString = SpannableString(replaceText)
    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(textView: View) {
            // Relative URLs are made absolute before launching.
            BaseWebActivity.launch(context, UrlUtil.toAbsoluteUrl(url))
        }

        // Replaces the default link styling with no underline and the app_primary_medium color.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = ContextCompat.getColor(context, R.color.app_primary_medium)
        }
    }
    spannableString.setSpan(
        clickableSpan,
        startIndexOfLink,
        endIndexOfLink,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = spannableString
    movementMethod = LinkMovementMethod.getInstance()
    // A transparent highlight hides the selection color shown while the link is pressed.
    highlightColor = Color.TRANSPARENT
}
