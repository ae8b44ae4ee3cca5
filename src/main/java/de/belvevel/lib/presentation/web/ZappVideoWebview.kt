/*
 * Plays one YouTube video in an activity. onCreate inflates the layout and wires the close button
 * to finish(). When the launching intent carries a "video" string extra, it builds an iframe HTML
 * snippet around that value and loads the snippet into the videoView WebView. JavaScript is
 * enabled and media playback does not need a user gesture, so the embed can start on its own.
 */
package de.belvevel.lib.presentation.web

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.injection3.BaseActivity
import app.core.FeatureFlags2
import de.bitiba.R

/**
 * Plays an embedded YouTube video in a WebView
 */
class ZappVideoWebview(
) : BaseActivity() {

private fun initCloseButton() {
findViewById<ImageView>(R.id.closeButton).setOnClickListener { onCloseClick(it) }
}

private fun onCloseClick(view: View) {
finish()
}

private fun loadVideo(videoUrl: String) {
// The width is what pxToDp returns for the full screen width, less 16. The height is fixed at 250.
val width = FeatureFlags2.pxToDp(Resources.getSystem().displayMetrics.widthPixels) - 16
val height = 250
// The extra goes straight after the embed path and before ?autoplay=1, so it must be a bare video
// id and not a full address.
val frameVideo: String = "<iframe width=$width height=$height src=https://www.youtube.com/embed/$videoUrl?autoplay=1 " +
"controls=0 frameborder=0 allowfullscreen></iframe>"
findViewById<WebView>(R.id.videoView).webViewClient = VideoWebViewClient()
findViewById<WebView>(R.id.videoView).setBackgroundColor(Color.BLACK)
val webSettings: WebSettings = findViewById<WebView>(R.id.videoView).getSettings()
webSettings.setJavaScriptEnabled(true)
webSettings.setMediaPlaybackRequiresUserGesture(false)
findViewById<WebView>(R.id.videoView).setWebViewClient(VideoPageClient())
findViewById<WebView>(R.id.videoView).loadData(frameVideo, "text/html", "utf-8")
}

override fun onCreate(savedInstanceState: Bundle?) {
super.onCreate(savedInstanceState)
setContentView(R.layout.activity_zapp_video_webview)
initCloseButton()
val bundle: Bundle? = getIntent().getExtras()
val videoUrl: String?
if (bundle != null) {
    videoUrl = bundle.getString("video")
    if (videoUrl != null) {
        loadVideo(videoUrl)
    }
}
}

override fun onEnterTransition() {
runEnterTransition()
}

override fun onExitTransition() {
runExitTransition()
}

    private class VideoWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }

    private class VideoPageClient : WebViewClient()

    companion object
}
