/*
 * Forwards page navigations from both shouldOverrideUrlLoading overloads to a UrlListener and
 * reports finished pages. With no listener, or with no URL, the default WebViewClient behaviour
 * applies.
 */
package shop.login

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class KeycloakWebViewClient(private val listener: UrlListener?) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener?.onPageLoaded(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && listener != null) {
            val urlUri = Uri.parse(url)
            // True stops the web view from loading the URL itself.
            return listener.shouldOverrideUrl(urlUri)
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * The request-based overload, used on newer Android versions, takes the same path as the
     * string overload.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request != null && request.url != null && listener != null) {
            return listener.shouldOverrideUrl(request.url)
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    interface UrlListener {
        fun shouldOverrideUrl(url: Uri): Boolean
        fun onPageLoaded(url: String?)
    }
}
