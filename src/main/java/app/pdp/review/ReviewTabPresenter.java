/*
 * Prepares product review data for the review tab view. showSummary turns the feedback model into
 * a star histogram and passes both to the view. showReviews rewrites each review date in the
 * website's locale. It then passes the list on, together with whether the current country id
 * appears in the write_review_disabled list read through FeatureFlags.
 */
package app.pdp.review;

import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pdp.feedback.ByRating;
import de.belvevel.lib.api.model.pdp.feedback.ProductFeedbackModel;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;
import de.belvevel.lib.presentation.pdp.tabs.review.ReviewTabView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.MathUtils2;
import app.imageurl.DateUtils;

public class ReviewTabPresenter {
    private ReviewTabView reviewTabView;
    private CountryStore countryStore;
    private FeatureFlags featureFlags;

    public ReviewTabPresenter(ReviewTabView reviewTabView, CountryStore countryStore, FeatureFlags featureFlags) {
        this.reviewTabView = reviewTabView;
        this.countryStore = countryStore;
        this.featureFlags = featureFlags;
    }

    public void setProductId(String productId) {
        reviewTabView.setProductId(productId);
    }

    public void setProductUrl(String productUrl) {
        reviewTabView.setProductUrl(productUrl);
    }

    /**
     * A null model leaves the view untouched.
     */
    public void showSummary(ProductFeedbackModel productFeedbackModel) {
        if (productFeedbackModel != null) {
            LinkedHashMap<Integer, Integer> summary = buildRatingHistogram(productFeedbackModel);
            reviewTabView.showSummary(productFeedbackModel, summary);
        }
    }
    /**
     * Dates are replaced in place on the caller's model objects. A null list skips formatting but
     * is still passed to the view, and contextConfig is only read when the list is not null.
     */
    public void showReviews(List<CustomerReviewModel> reviews, ContextConfig contextConfig) {
        if (reviews != null) {
            String language = contextConfig.getWebsite().getLanguage();
            String region = contextConfig.getWebsite().getRegion();
            for (CustomerReviewModel model : reviews) {
                if (model != null && model.getDate() != null && !model.getDate().isEmpty()) {
                    model.setDate(DateUtils.INSTANCE.formatDateShort(model.getDate(), new Locale(language, region)));
                }
            }
        }
        // Example: with a remote value "1,5" and current country id 5, the view receives true.
        reviewTabView.showReviews(reviews, featureFlags.isInReviewList(countryStore.getCurrentCountry().getId(), featureFlags.getWriteReviewDisabledValue()));
    }

    /**
     * Each star count becomes a percentage of the same total review count through MathUtils2, with
     * keys inserted from 5 down to 1. When the per-language counts are missing the map stays
     * empty, which gives ReviewSummaryAdapter zero rows.
     */
    private LinkedHashMap<Integer, Integer> buildRatingHistogram(ProductFeedbackModel productFeedbackModel) {
        LinkedHashMap<Integer, Integer> summary = new LinkedHashMap();
        if (productFeedbackModel.getNumberOfReviews().getPerLanguage() != null) {
            ByRating byRating = productFeedbackModel.getNumberOfReviews().getPerLanguage().getByRating();
            summary.put(5, MathUtils2.INSTANCE.percentage(byRating.get_5(), productFeedbackModel.getNumberOfReviews().getTotal()));
            summary.put(4, MathUtils2.INSTANCE.percentage(byRating.get_4(), productFeedbackModel.getNumberOfReviews().getTotal()));
            summary.put(3, MathUtils2.INSTANCE.percentage(byRating.get_3(), productFeedbackModel.getNumberOfReviews().getTotal()));
            summary.put(2, MathUtils2.INSTANCE.percentage(byRating.get_2(), productFeedbackModel.getNumberOfReviews().getTotal()));
            summary.put(1, MathUtils2.INSTANCE.percentage(byRating.get_1(), productFeedbackModel.getNumberOfReviews().getTotal()));
        }
        return summary;
    }
}
