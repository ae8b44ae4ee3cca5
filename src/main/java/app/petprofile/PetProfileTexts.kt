package app.petprofile

import android.text.Html
import app.text.TextCleaner
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse

/*
 * The texts of a pet profile as plain text: the service keeps what the web forms sent, with HTML
 * entities (e.g. "Bella &amp; Max").
 */

fun PetProfileResponse.nameText(): String = TextCleaner.clean(name).text()

fun PetProfileResponse.nicknameText(): String? = nickname?.let { TextCleaner.clean(it).text() }

/**
 * Line breaks of the description are kept.
 */
fun PetProfileResponse.descriptionText(): String? =
    description?.let { Html.fromHtml(it.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY).toString() }
