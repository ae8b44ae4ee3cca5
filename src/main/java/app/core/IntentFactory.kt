/*
 * Builds the intents the app uses to leave or move between screens: camera capture, dialing,
 * viewing, email, sharing, picking images and opening the app's own activities; some helpers also
 * start them directly. Routing helpers take a PageRouter to classify shop URLs and choose between
 * a native product page, a category list or the web view. The object holds no state; each call
 * builds a fresh intent.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.media.PageRouter
import app.media.UrlUtil
import de.bitiba.R
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.home.HomeActivity
import de.belvevel.lib.presentation.pdp.ProductDetailActivity
import de.belvevel.lib.presentation.dalsarex.levelthree.LevelThreeActivity
import de.belvevel.lib.ui.DomainPickerActivity
import java.io.File
import java.io.IOException

object IntentFactory {

    /**
     * Returns the capture intent together with the file the camera should write to; the file is
     * null, and no EXTRA_OUTPUT is set, when no app can take the picture or the file cannot be
     * created, so the caller must check it before reading the photo.
     */
    fun createImageCaptureIntent(activity: Activity): Pair<Intent, File?> {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        var filePath: File? = null
        // Ensure that there's a camera activity to handle the intent
        takePictureIntent.resolveActivity(activity.packageManager)?.also {
            // Create the File where the photo should go
            val photoFile: File? = try {
                ImageUtils.createImageFile(activity)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                // FileProvider only hands out a content URI when this authority matches a provider
                // declared for the app, so the two must change together.
                val photoURI: Uri =
                    FileProvider.getUriForFile(
                        activity,
                        activity.applicationContext?.packageName.toString() + ".de.examplestore.provider",
                        it
                    )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                filePath = it
            }
        }
        return takePictureIntent to filePath
    }

    fun createDialIntent(phoneNumber: Uri): Intent {
        return Intent(Intent.ACTION_DIAL, phoneNumber)
    }

    fun createViewIntent(url: Uri): Intent {
        return Intent(Intent.ACTION_VIEW, url)
    }

    fun createHomeIntent(context: android.content.Context, url: String?): Intent {
        val homeIntent = Intent(context, HomeActivity::class.java).apply {
            // Clearing the task leaves the home screen as the only activity, and a relative start
            // URL is made absolute first.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            url?.let {
                putExtra("startURL", UrlUtil.toAbsoluteUrl(it))
            }
        }
        return homeIntent
    }

    fun createLogoutHomeIntent(context: android.content.Context, url: String?): Intent  {
        val homeIntent = Intent(context, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            url?.let {
                putExtra("startURL", UrlUtil.toAbsoluteUrl(it))
            }
            // Same as createHomeIntent, plus a shouldLogout extra set to true.
            putExtra("shouldLogout", true)
        }
        return  homeIntent
    }

    fun createPickImageIntent(): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
    }

    fun createEmailIntent(mailto: String): Intent {
        return Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse(mailto) }
    }

    /**
     * message is a string resource whose format argument is filled with text.
     */
    fun createShareIntent(context: android.content.Context, message: Int, text: String): Intent {
        return Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, context.getString(message, text))
            type = "text/plain"
        }
    }

    fun createDomainPickerIntent(context: Context, countryUtil: CountryStore): Intent {
        val intent = Intent(context, DomainPickerActivity::class.java)
        intent.putExtra("STARTED_FROM_MENU", true)
        intent.putExtra("COUNTRY_NAME", countryUtil.getCurrentCountry().getName())
        // NO_HISTORY keeps the picker out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY)
        return intent
    }

    /**
     * Gives null when the bundle or its product path is missing, or when stripBaseUrl returns null
     * for the path.
     */
    fun getProductUrlFromBundle(bundle: Bundle?, sectionsUtil: PageRouter): String? {
        if (bundle != null && bundle.getString("SHOP_PRODUCT_PATH") != null) {
            val productPath = bundle.getString("SHOP_PRODUCT_PATH")
            val relativeProductUrl = sectionsUtil.stripBaseUrl(productPath)
            if (relativeProductUrl != null) {
                return UrlUtil.getCustomerPicturesUrl(relativeProductUrl)
            }
        }
        return null
    }

    fun shareApp(context: android.content.Context) {
        val appShareUrl = FeatureFlags.getPlayStoreUrl()
        val shareIntent = createShareIntent(context, R.string.share_message, appShareUrl)
        context.startActivity(shareIntent)
    }

    fun sendFeedbackEmail(activity: Activity?) {
        if (!FeatureFlags.isFeedbackFeatureEnabled()) return
        if (activity == null) return

        // Subject and body are percent-encoded so spaces and punctuation in the translated strings
        // stay valid inside the mailto URI.
        val uriText = "mailto:android-feedback@examplestore.example" +
                "?subject=" + Uri.encode(activity.getString(R.string.pet_details_feedback_email_subject)) +
                "&body=" + Uri.encode(activity.getString(R.string.pet_details_feedback_email_body))

        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(uriText))
        // Starting only when an app resolves the intent avoids an ActivityNotFoundException on
        // devices without a mail app.
        if (emailIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(emailIntent)
        }
    }

    fun openLevelThreeCategory(context: Context, urlLevelThree: String) {
        LevelThreeActivity.Launcher.start(context, urlLevelThree, false, false)
    }

    /**
     * Opens a page of the shop's product section natively: a product page as the product detail,
     * a category page as its category list; any other page of the section in the web view.
     */
    fun openSectionPage(context: Context, sectionsUtil: PageRouter, url: String, trackingOrigin: String) {
        val path = UrlUtil.getUriPath(url)
        // The product test receives the path, while the category test receives the full URL and
        // the category list receives only the path.
        if (sectionsUtil.isProductPage(path)) {
            openProductDetail(context, sectionsUtil, url, trackingOrigin)
        } else if (path != null && sectionsUtil.isCategoryPage(url)) {
            openLevelThreeCategory(context, path)
        } else {
            BaseWebActivity.launch(context, url)
        }
    }

    fun openProductDetail(context: Context, sectionsUtil: PageRouter, url: String, trackingOrigin: String) {
        val productId = sectionsUtil.getLastShopSegment(url)
        val productUrlInteractionTracking = UrlUtil.getUriPath(url)
        val pdlType = UrlUtil.getFirstPathSegment(url)
        // Nothing opens when either the last shop segment or the URL path is missing.
        if (productId != null && productUrlInteractionTracking != null) {
            ProductDetailActivity.startWithOrigin(context, productId, productUrlInteractionTracking, url, pdlType, trackingOrigin)
        }
    }
}
