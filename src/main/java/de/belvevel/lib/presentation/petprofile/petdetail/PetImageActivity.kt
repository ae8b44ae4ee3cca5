/*
 * Full-screen activity without a title bar that shows the image at the URL passed under
 * "PET_IMAGE", loaded with Glide. A close button finishes it.
 */
package de.belvevel.lib.presentation.petprofile.petdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import de.bitiba.R

class PetImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Follows requestWindowFeature, which must run before setContentView.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.fragment_petimage)

        // Null when the activity was started without this extra.
        val imageUrl = intent.getStringExtra("PET_IMAGE")

        findViewById<ImageView>(R.id.iv_petimg).also {

            // Load image
            Glide.with(this).load(imageUrl).into(it)
        }

        findViewById<ImageView>(R.id.iv_petimage_close)
            .setOnClickListener { finish() }
    }

    /**
     * Launcher to start the activity
     */
    companion object PetImageLauncher {
        /**
         * The URL is stored under the key that onCreate reads back.
         */
        fun start(context: Context?, url: String) {
            val intent = Intent(context, PetImageActivity::class.java)
            intent.putExtra("PET_IMAGE", url)
            context?.startActivity(intent)
        }
    }
}
