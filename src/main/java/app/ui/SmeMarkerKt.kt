package app.ui

/**
 * Returns true when this string contains the `_sme` marker.
 */
fun String.containsSmeMarker(): Boolean {
    // Case-sensitive substring check that matches anywhere, e.g. "item_sme_2".
    return contains("_sme")
}
