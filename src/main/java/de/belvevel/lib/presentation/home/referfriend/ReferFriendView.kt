/*
 * Shows the refer-a-friend content: three fixed info rows, the user's referral link, reward
 * counters and a details text filled in from a string template. Taps on the invite button and the
 * details text go to ActionListener, which is lateinit and must be set before either can be
 * tapped. The host supplies data through setReferFriendLink, showRewardStats and showRewardDetail.
 */
package de.belvevel.lib.presentation.home.referfriend

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.bitiba.R
import de.belvevel.lib.api.model.referfriend.ReferFriendRewardResponse

class ReferFriendView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs), View.OnClickListener {

    lateinit var listener: ActionListener

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_invite -> {
                listener.onInviteClicked()
            }

            R.id.tv_details -> {
                listener.onDetailsClicked()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The rows are appended after any children already inflated into ll_info, in the order
        // invitation, order, zoopoint.
        findViewById<LinearLayout>(R.id.ll_info).run {
            addView(addInfoItem(R.drawable.raf_invitation, R.string.refer_a_friend_info_invitation_title, R.string.refer_a_friend_info_invitation_msg))
            addView(addInfoItem(R.drawable.raf_order, R.string.refer_a_friend_info_order_title, R.string.refer_a_friend_info_order_msg))
            addView(addInfoItem(R.drawable.raf_zoopoint, R.string.refer_a_friend_info_zoopoint_title, R.string.refer_a_friend_info_zoopoint_msg))
        }
        findViewById<ImageButton>(R.id.btn_invite).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_details).setOnClickListener(this)
    }

    private fun addInfoItem(
            @DrawableRes icon: Int,
            @StringRes title: Int,
            @StringRes msg: Int
    ): View {
        // Passing the parent with attachToRoot false gives the row LinearLayout layout params,
        // while addView in onFinishInflate does the attaching.
        val infoView = LayoutInflater.from(context).inflate(R.layout.view_referfriend_information_item, findViewById<LinearLayout>(R.id.ll_info), false)
        infoView.findViewById<ImageView>(R.id.iv_info_item).setImageResource(icon)
        infoView.findViewById<TextView>(R.id.tv_info_item_title).setText(title)
        infoView.findViewById<TextView>(R.id.tv_info_item_msg).setText(msg)
        return infoView
    }

    fun setReferFriendLink(link: String) {
        findViewById<TextView>(R.id.tv_link).text = link
    }

    interface ActionListener {

        fun onInviteClicked()

        fun onDetailsClicked()
    }

    fun showRewardStats(rewards: ReferFriendRewardResponse) {
        // The numbers are turned into strings with templates, because passing an Int to setText
        // would be taken as a string resource id.
        findViewById<TextView>(R.id.tv_accepted_rf).text = "${rewards.recommendationsPerStatus.Accepted}"
        findViewById<TextView>(R.id.tv_completed_rf).text = "${rewards.recommendationsPerStatus.Completed}"
        findViewById<TextView>(R.id.tv_reward_rf).text = "${rewards.totalBonusPointsGranted}"
    }

    /**
     * Placeholders are replaced literally and the result is parsed as HTML. For example, a
     * template "Get {zoopoint} points and {coupon}" with "500" and "5 €" becomes "Get 500 points
     * and 5 €".
     */
    fun showRewardDetail(zooPoint: String, discountCoupon: String) {
        val details = resources.getString(R.string.refer_a_friend_detail_message)
                .replace("{zoopoint}", zooPoint)
                .replace("{coupon}", discountCoupon)

        findViewById<TextView>(R.id.tv_details).text = Html.fromHtml(details)
    }
}
