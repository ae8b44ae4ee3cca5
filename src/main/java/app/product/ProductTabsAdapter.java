/*
 * Pager adapter for the product detail tabs: it builds each page from the TabItem stored at that
 * position in a shared map, and remembers the live detail, description, review, ingredients and
 * feeding-guide fragments as the pager instantiates them. The data setters forward content to the
 * remembered fragment and do nothing while it is still null, so content pushed before a tab is
 * instantiated is dropped. The title decides which field a fragment lands in, so each TabItem's
 * title and fragment type must agree.
 */
package app.product;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.belvavex.BelvaVexFragment;
import app.ingredients.IngredientsFragment;
import app.pdp.review.ReviewTabFragment;

import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.detail.Article;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.api.model.pdp.detail.Video;
import de.belvevel.lib.api.model.pdp.feedback.ProductFeedbackModel;
import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;
import de.belvevel.lib.presentation.pdp.tabs.description.DescriptionFragment;
import de.belvevel.lib.presentation.pdp.tabs.detail.DetailFragment;

import java.util.List;
import java.util.Map;

public class ProductTabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private IngredientsFragment ingredientTab;
    private ReviewTabFragment reviewTab;
    /**
     * Shared with ProductDetailView. Keys must run from 0 to count-1, because getCount uses the
     * map's size while the lookups use the position as key.
     */
    private Map<Integer, TabItem> tabFragments;
    private Context context;
    private DetailFragment detailTab;
    private DescriptionFragment descriptionTab;
    private BelvaVexFragment belvaVexTab;

    public ProductTabsAdapter(FragmentManager fm,
                              Map<Integer, TabItem> tabFragments,
                              Context context) {
        super(fm);
        this.tabFragments = tabFragments;
        this.context = context;
    }

    public void setBelvaVexText(String textAsString) {
        if(belvaVexTab != null) {
            belvaVexTab.loadBelvaVex(textAsString);
        }
    }

    public void setIngredientsText(String textAsString) {
        if(ingredientTab != null) {
            ingredientTab.setIngredientsText(textAsString);
        }
    }

    /**
     * The text is forwarded as the detail fragment's variant id.
     */
    public void setDetailsText(String textAsString) {
        if(detailTab != null) {
            detailTab.setVariantId(textAsString);
        }
    }

    public void setReviews(List<CustomerReviewModel> reviews, ProductFeedbackModel ratingInfo, String productUrlKey, String productRegularName) {
        if(reviewTab != null) {
            reviewTab.updateReviews(reviews, ratingInfo, productUrlKey, productRegularName);
        }
    }

    public void refreshDetails() {
        if(detailTab != null) {
            // Forwards to the detail fragment's releaseController; nothing happens before that
            // fragment exists.
            detailTab.releaseController();
        }
    }

    @Override
    public int getCount() {
        return tabFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabFragments.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super either creates the fragment through getItem or returns the one the FragmentManager
        // already holds for this position, so the stored references point at the fragments
        // actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        String title = tabFragments.get(position).getTitle();

        // Keep a reference to each tab fragment, matched by its title
        if (context.getResources().getString(R.string.pdp_tab_details).equals(title)) {
            // Each cast must match the title: a TabItem titled with pdp_tab_details but holding
            // another fragment type fails here with ClassCastException.
            detailTab = (DetailFragment) fragment;
        } else if (context.getResources().getString(R.string.pdp_tab_description).equals(title)) {
            descriptionTab = (DescriptionFragment) fragment;
        }else if (context.getResources().getString(R.string.pdp_tab_review).equals(title)){
            reviewTab = (ReviewTabFragment) fragment;
        }else if(context.getResources().getString(R.string.pdp_tab_ingredient).equals(title) ||
                context.getResources().getString(R.string.pdp_tab_analytical_components).equals(title)) {
            // The ingredient and analytical-components titles both fill ingredientTab; if both
            // tabs exist, the one instantiated last is kept.
            ingredientTab = (IngredientsFragment) fragment;
        }else if(context.getResources().getString(R.string.pdp_tab_feeding_guide).equals(title)) {
            belvaVexTab = (BelvaVexFragment) (fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return tabFragments.get(position).getFragment();
    }

    public void addTab(int i, TabItem tabItem) {
        // Replaces any tab already at that key in the shared map, then makes the pager re-query
        // its count and titles.
        tabFragments.put(i, tabItem);
        notifyDataSetChanged();
    }

    public void setAnalyticalComponents(List<AnalyticalComponent> components) {
        if(ingredientTab != null) {
            ingredientTab.setAnalyticalComponents(components);
        }
    }

    public void setArticles(List<Article> articles, Map<Integer, List<AnalyticalComponent>> ingredientsMap) {
        if(ingredientTab != null) {
            ingredientTab.setArticles(articles, ingredientsMap);
        }
    }

    public void setDescription(String shortDescription, List<Video> videos, Map<String, String> downloads) {
        if(descriptionTab != null) {
            descriptionTab.setVideos(shortDescription, videos);
            descriptionTab.setAdditionalDocuments(downloads);
            // Notifying makes the pager re-query its pages after the content change; the product
            // detail setters below do the same.
            notifyDataSetChanged();
        }
    }

    public void setProductDetails(List<ProductDetailModel> products) {
        if (detailTab != null) {
            detailTab.showProducts(products);
            notifyDataSetChanged();
        }
    }

    public void setProductDetail(ProductDetailModel productDetail, Map<Integer, Boolean> sectionsStatus) {
        if (detailTab != null) {
            detailTab.updateProductDetail(productDetail, sectionsStatus);
            notifyDataSetChanged();
        }
    }
}
