/*
 * Shows a product's customer reviews in a dialog fragment and handles the actions its
 * ReviewTabView reports. After injection, onCreateView prepares progress dialogs and inflates the
 * view. onViewCreated then sets the view up, registers this fragment as its listener and creates
 * the ReviewTabPresenter. Callers push data through updateReviews, and the write-review form
 * reports back through onActivityResult under a shared request code.
 */
package app.pdp.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.ProgressDialogs
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.dialog.BaseDialogFragment
import app.media.UrlUtil
import app.product.ProductDetailFragment
import de.bitiba.R
import de.belvevel.lib.api.model.pdp.feedback.ProductFeedbackModel
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.pdp.tabs.review.ReviewTabView
import javax.inject.Inject

class ReviewTabFragment: BaseDialogFragment(), ReviewTabView.CustomerReviewViewListener {

    private var reviewTabView : ReviewTabView? = null
    private var reviewPresenter: ReviewTabPresenter? = null

    @Inject
    lateinit var remoteConfig: FeatureFlags

    @Inject
    protected lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var countryUtil: CountryStore

    //region Instantiation
    companion object Factory {
        @JvmStatic
        fun create() = ReviewTabFragment()
    }

    //endregion
    private fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.layout_pdp_review_tab, container, false)
        // The layout root must be a ReviewTabView or the cast throws; the reference stays null
        // until this runs.
        reviewTabView = view as ReviewTabView
        return reviewTabView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is created only here, so it exists only once the view has been inflated.
        if(reviewTabView != null) {
            reviewTabView!!.setupViews()
            reviewTabView!!.setCustomerReviewViewListener(this)
            reviewPresenter = ReviewTabPresenter(reviewTabView!!, countryUtil, remoteConfig)
        }
    }

    /**
     * Does nothing while no activity is attached. Otherwise it records the click and opens the
     * feedback URL in BaseWebActivity under WEB_URL, with the request code that onActivityResult
     * matches.
     */
    override fun openReviewForm(productUrl: String, productId: String) {
        getActivity()?.let {
            ProductDetailFragment.trackProductClick("app.pdp.click: write_review", productId)
            val url = UrlUtil.getProductReviewFeedbackUrl(productUrl)
            val intent = Intent(it, BaseWebActivity::class.java)
            intent.putExtra("WEB_URL", url)
            startActivityForResult(intent, 1005)
        }
    }

    override fun onDisclaimerClicked() {
        val settings = contextConfigController.contextConfig
        val path = settings.website.paths.reviewsDisclaimer
        // No page opens when the config lacks a disclaimer path; a present path is made absolute
        // first.
        path?.run {
            val link = UrlUtil.toAbsoluteUrl(path)
            BaseWebActivity.launch(activity, link)
        }
    }

    fun updateReviews(customerReviews: List<CustomerReviewModel>?, productFeedback: ProductFeedbackModel, productUrl: String, productId: String) {
        // Ignored until onViewCreated has created the presenter, so data sent earlier is dropped.
        reviewPresenter?.let {
            it.showReviews(customerReviews, contextConfigController.contextConfig)
            it.showSummary(productFeedback)
            it.setProductUrl(productUrl)
            it.setProductId(productId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful return from the form opened by openReviewForm; an absent flag
        // reads as false.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK && data != null) {
            val isWebFeedbackSuccess = data.getBooleanExtra("isWebFeedbackSuccess", false)
            // isAdded is checked because getString and the dialog need an attached fragment.
            if (isAdded && isWebFeedbackSuccess) {
                showInfoDialog(
                    getString(R.string.dialog_web_feedback_write_review_title),
                    getString(R.string.dialog_web_feedback_write_review_message)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Relies on onCreate having injected contextConfigController first.
        ProgressDialogs.prepare(context, contextConfigController.contextConfig)
        return inflateView(inflater, container)
    }
}
