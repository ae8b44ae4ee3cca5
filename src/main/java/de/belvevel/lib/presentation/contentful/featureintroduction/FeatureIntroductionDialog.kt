/*
 * Builds and shows a fully expanded bottom sheet that pages horizontally through a list of feature
 * introductions, snapping to one page at a time. Each showCouponDialog call creates a new dialog
 * and adapter, replacing the ones stored by earlier calls. The close icon dismisses the current
 * dialog and records a tracking action.
 */
package de.belvevel.lib.presentation.contentful.featureintroduction

import android.content.Context
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import com.adobe.marketing.mobile.MobileCore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import de.bitiba.R

class FeatureIntroductionDialog(val context: Context) {

    private lateinit var dialog: BottomSheetDialog
    private lateinit var featureIntroductionAdapter: FeatureIntroductionAdapter

    /**
     * Needs showCouponDialog to have run first, since dialog is lateinit.
     */
    private fun closeDialog() {
        dialog.dismiss()
    }

    fun showCouponDialog(featureList: List<FeatureIntroductionContentManager.FeatureIntroduction>) {

        dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        val view = dialog.layoutInflater.inflate(R.layout.view_feature_introduction, null)
        dialog.setContentView(view)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        val dialogView = dialog.findViewById<RecyclerView>(R.id.rv_feature_introduction)
        val iccCloseDialog = dialog.findViewById<ImageView>(R.id.iv_close_feature)

        // The adapter is given the RecyclerView it fills, so its page indicators can attach to it;
        // if the view is not found, no adapter is set up.
        dialogView?.let {
            featureIntroductionAdapter = FeatureIntroductionAdapter(it)
            dialogView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            dialogView.adapter = featureIntroductionAdapter
            featureIntroductionAdapter.feature = featureList
            PagerSnapHelper().attachToRecyclerView(it)
        }
        iccCloseDialog?.setOnClickListener {
            closeDialog()
            MobileCore.trackAction("app.newfeature.overlay.click: close", null)
        }

        dialog.show()
    }
}
