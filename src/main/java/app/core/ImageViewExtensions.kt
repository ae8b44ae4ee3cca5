/*
 * Loads an image from a URL into this ImageView through Glide.
 */
package app.core

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadImage(url: String) {
    Glide.with(context)
        .load(url)
        .into(this)
}
