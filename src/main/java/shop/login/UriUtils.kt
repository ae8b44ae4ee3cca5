package shop.login

import android.net.Uri

fun getCodeParameter(url: Uri): String? = getQueryParameter(url, "code")

/** Looks the parameter up in the URL fragment first, then in the query string. */
fun getQueryParameter(url: Uri, parameterName: String): String? {
    val fragment = url.fragment
    if (fragment != null) {
        // Pairs are split at their first "=". A key with no "=" yields null.
        for (parameter in fragment.split("&")) {
            val keyValuePair = parameter.split("=", limit = 2)
            if (parameterName == keyValuePair.getOrNull(0)) {
                return keyValuePair.getOrNull(1)
            }
        }
    }
    // Opaque URIs have no query, and asking them for query parameter names throws.
    if (!url.isOpaque) {
        return url.queryParameterNames?.find { it == parameterName }?.let { url.getQueryParameter(it) }
    }
    return null
}

fun stateMatches(url: Uri, state: String?): Boolean {
    // A null or empty state counts as a match.
    if (state != null && state.isNotEmpty()) {
        return getQueryParameter(url, "state") == state
    }
    return true
}
