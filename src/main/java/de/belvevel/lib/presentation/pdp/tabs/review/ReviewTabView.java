/*
 * Shows a product's reviews: a rating header, a per-rating breakdown list, a list of individual
 * reviews, or an empty state when there are none. After inflation, setupViews must run once to
 * give both lists their layout managers and to wire the buttons and disclaimer. The listener,
 * product URL and product id must be set before any click, since the handlers pass those fields
 * on. showReviews switches between the data and empty layouts, and showSummary fills the header
 * and breakdown.
 */
package de.belvevel.lib.presentation.pdp.tabs.review;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.feedback.ProductFeedbackModel;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;
import app.pdp.review.ReviewSummaryAdapter;
import app.pdp.review.ReviewsAdapter;

import java.util.LinkedHashMap;
import java.util.List;

public class ReviewTabView extends RelativeLayout {

    private LinearLayout emptyStateView;
    private LinearLayout dataStateView;
    private RatingBar ratingBar;
    private TextView averageRatingText;
    private TextView totalRatingsText;
    private Button writeReviewButton;
    private Button emptyReviewsButton;
    private RecyclerView summaryList;
    private RecyclerView reviewsList;
    private TextView opinionDisclaimer;
    private CustomerReviewViewListener listener;
    private String productUrl;
    private String productId;


    public ReviewTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupViews() {
        RecyclerView.LayoutManager reviewsLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        reviewsList.setLayoutManager(reviewsLayout);
        reviewsList.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager summaryLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) summaryLayoutManager).setReverseLayout(true);
        summaryList.setLayoutManager(summaryLayoutManager);
        summaryList.setItemAnimator(new DefaultItemAnimator());
        writeReviewButton.setOnClickListener(this::onWriteReviewClick);
        emptyReviewsButton.setOnClickListener(this::onEmptyReviewsClick);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The trailing single space is drawn as the question-circle icon through the ImageSpan, so
        // the icon follows the disclaimer text on the same line.
        sb.append(getContext().getString(R.string.disclaimer_reviews) + " ")
                .append(" ", new ImageSpan(getContext(), R.drawable.question_circle), 0);
        opinionDisclaimer.setText(sb);

        opinionDisclaimer.setOnClickListener(this::onDisclaimerClick);
    }

    /**
     * Both buttons open the same review form; a click before setCustomerReviewViewListener throws
     * on the null listener.
     */
    private void onWriteReviewClick(View view) {
        listener.openReviewForm(productUrl, productId);
    }

    private void onEmptyReviewsClick(View view) {
        listener.openReviewForm(productUrl, productId);
    }

    private void onDisclaimerClick(View view) {
        listener.onDisclaimerClicked();
    }

    public void showReviews(List<CustomerReviewModel> reviews, Boolean writeReviewDisabled) {

        // A null or empty list falls through to the empty state below.
        if (reviews != null && reviews.size() > 0) {
            emptyStateView.setVisibility(GONE);
            dataStateView.setVisibility(VISIBLE);
            // Visibility comes from visibilityFor, so a null writeReviewDisabled throws here.
            writeReviewButton.setVisibility(visibilityFor(writeReviewDisabled));
            ReviewsAdapter adapter = new ReviewsAdapter(reviews, getContext());
            reviewsList.setAdapter(adapter);
            return;
        }

        // In the empty state the write-review button is always hidden, and only the empty-state
        // button follows writeReviewDisabled: false shows it, true hides it.
        emptyStateView.setVisibility(VISIBLE);
        dataStateView.setVisibility(GONE);
        writeReviewButton.setVisibility(GONE);
        emptyReviewsButton.setVisibility(visibilityFor(writeReviewDisabled));
    }

    public void showSummary(final ProductFeedbackModel model, LinkedHashMap<Integer, Integer> reviewsSummary) {
        ratingBar.setRating(model.getAverageRating());
        averageRatingText.setText((String.valueOf(model.getAverageRating())));
        // String.format without a locale fills the total into the pdp_total_ratings pattern using
        // the default locale.
        totalRatingsText.setText((String.format(getContext().getResources().getString(R.string.pdp_total_ratings),
          model.getNumberOfReviews().getTotal())));
        ReviewSummaryAdapter adapter =
            new ReviewSummaryAdapter(reviewsSummary);
        summaryList.setAdapter(adapter);
    }

    public Integer visibilityFor(final Boolean condition) {
        // true, meaning writing is disabled, maps to GONE, and false maps to VISIBLE.
        return condition ? GONE : VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emptyStateView = findViewById(R.id.empty_state_view_id);
        dataStateView = findViewById(R.id.data_render_state_view_id);

        ratingBar = findViewById(R.id.rb_customer_rating);
        averageRatingText = findViewById(R.id.tv_average_rating);
        totalRatingsText = findViewById(R.id.tv_total_ratings);
        writeReviewButton = findViewById(R.id.btn_write_review);
        emptyReviewsButton = findViewById(R.id.btn_empty_reviews);

        summaryList = findViewById(R.id.rv_reviews_summary);
        reviewsList = findViewById(R.id.rv_reviews);

        opinionDisclaimer = findViewById(R.id.txt_opinion_disclaimer);
    }

    public void setCustomerReviewViewListener(CustomerReviewViewListener listener) {
        this.listener = listener;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public interface CustomerReviewViewListener {

        void openReviewForm(String productUrl, String productId);

        void onDisclaimerClicked();
    }
}
