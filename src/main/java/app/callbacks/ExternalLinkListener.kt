package app.callbacks

/**
 * Opens a URL outside the app's WebView, in the app that handles it.
 */
interface ExternalLinkListener {

    fun openExternal(url: String)
}
