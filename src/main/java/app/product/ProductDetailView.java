/*
 * Builds and drives the product detail screen: an image carousel with a page counter, title,
 * rating, wish-list button, a toolbar with a cart badge, a timed feedback banner and a tab pager
 * of detail fragments. The constructor inflates and wires the views, but setupRecyclerView must
 * run next, because it creates the ImageAdapter and, through setupTabs, the ProductTabsAdapter
 * that setImages, addTab and the tab setters use. User actions from the toolbar, buttons, touches
 * and ImageAdapter callbacks are forwarded to one ProductDetailListener, while the content setters
 * push data down into the two adapters. The tabFragments map is shared with the tabs adapter, so
 * tabs added through addTab are also seen by the page-change listener.
 */
package app.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.adobe.marketing.mobile.MobileCore;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.detail.Article;
import de.belvevel.lib.api.model.pdp.detail.Picture;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.api.model.pdp.detail.Video;
import de.belvevel.lib.api.model.pdp.feedback.ProductFeedbackModel;
import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;
import de.belvevel.lib.presentation.wishlist.WishListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.FeatureFlags;
import app.core.FeatureToggles;

/**
 * Implements ImageAdapter.ImageListener to receive carousel taps, and View.OnTouchListener for the
 * rating bar and the customer-pictures text.
 */
public class ProductDetailView implements ImageAdapter.ImageListener, View.OnTouchListener {

    private RecyclerView recyclerView;
    private Context context;
    private ImageAdapter imageAdapter;
    private PagerSnapHelper snapHelper;
    private TextView imageCountView;
    private TextView titleView;
    private FloatingActionButton wishListFab;
    /**
     * Total number of pictures, set by setImages and used as the denominator of the "n/total"
     * counter label.
     */
    private int imageCount;
    private RatingBar ratingBar;
    private TextView ratingCountView;
    private AppBarLayout appBarLayout;
    private ShimmerFrameLayout shimmerView;
    private TabLayout tabLayout;
    /**
     * Keyed by tab position. The same map instance is handed to ProductTabsAdapter, which both
     * reads it and adds to it.
     */
    private Map<Integer, TabItem> tabFragments;
    private View feedbackDivider;
    private ProductDetailListener listener;
    /**
     * Holds the Handler of the most recently scheduled banner hide, so a newer banner or the
     * wish-list button can cancel that pending hide.
     */
    private Handler handler;

    public interface ProductDetailListener {

        void onNavigationBack();

        void onShareAction();

        void onSearchAction();

        void onHomeAction();

        void onCartClicked();

        void onImageTapped(int position);

        void onWishListClick();

        void onBonusClick();

        void onCustomerPictureClick();

        void onReviewsCtaClick();

        void onVideoSelected(String videoId, int position);

        void onTabSelected(TabItem tabItem);
    }

    private FragmentManager fragmentManager;
    private ProductTabsAdapter tabsAdapter;
    private Toolbar toolbar;
    private String productId;
    /**
     * Last filled state applied by updateWishListIcon; animateWishList compares the requested
     * state against it.
     */
    private boolean isSaved = false;
    private TextView badgeView;
    private TextView feedbackMessage;
    private LinearLayout feedbackBanner;
    private Button goToWishListButton;
    /**
     * One-based index of the picture in view, used as the numerator of the counter label.
     */
    private int currentImagePosition;
    private ViewPager tabPager;
    private Map<String, String> trackingData;
    private View rootView;


    public ProductDetailView(LayoutInflater inflater, ViewGroup container, Context context, FragmentManager fragmentManager,
                             Map<Integer, TabItem> tabFragments, ProductDetailListener productDetailListener, String productId, boolean showBonusPointsPromotionBox, FeatureFlags featureFlags, Map<String, String> trackingData) {

        // attachToRoot is false, so the caller is responsible for adding rootView to its
        // container.
        rootView = inflater.inflate(R.layout.view_product_detail, container, false);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.tabFragments = tabFragments;
        this.listener = productDetailListener;
        this.productId = productId;
        this.trackingData = trackingData;

        toolbar = (Toolbar) rootView.findViewById(R.id.pdp_toolbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        titleView = (TextView) rootView.findViewById(R.id.product_title_id);
        imageCountView = (TextView) rootView.findViewById(R.id.image_lbl_count);
        wishListFab = (FloatingActionButton) rootView.findViewById(R.id.fab_wish_list);
        ratingBar = (RatingBar) rootView.findViewById(R.id.product_rating);
        ratingCountView = (TextView) rootView.findViewById(R.id.total_ratings);
        tabPager = (ViewPager) rootView.findViewById(R.id.tab_pager);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        shimmerView = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view_container);
        feedbackBanner = (LinearLayout)rootView.findViewById(R.id.ui_feedback_banner);
        feedbackMessage = (TextView)rootView.findViewById(R.id.tv_ui_feedback_message);
        goToWishListButton = (Button) rootView.findViewById(R.id.btn_go_to_wish_list);
        TextView customerPicturesText = (TextView) rootView.findViewById(R.id.customer_picture_view_id);
        View separator = rootView.findViewById(R.id.separator_id);
        feedbackDivider = rootView.findViewById(R.id.ui_feedback_divider);
        View bonusPointsBoxLayout = rootView.findViewById(R.id.bonus_points_promotion_box);
        ViewGroup productDetailLayout = (ViewGroup) rootView.findViewById(R.id.pdp_view_layout);
        // Keeps up to four pages on each side of the current tab alive, so neighbouring tab
        // fragments are retained rather than rebuilt on every swipe.
        tabPager.setOffscreenPageLimit(4);
        // pageChangeListener is assigned by a field initializer, which Java runs before this
        // constructor body, so it is already non-null here.
        tabPager.addOnPageChangeListener(pageChangeListener);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Links the tabs to the pager; the tab titles come from the pager adapter's getPageTitle
        // once setupTabs installs that adapter.
        tabLayout.setupWithViewPager(tabPager);

        setupToolbar();

        wishListFab.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
        wishListFab.setOnClickListener(v -> onWishListButtonClick(productDetailListener, v));
        // The counter starts at the first picture, e.g. "1/6" once six pictures arrive.
        currentImagePosition = 1;

        ratingBar.setOnTouchListener(this);
        // The customer-pictures text and its separator appear only when the toggle is on, and only
        // then is the touch handler attached.
        if (FeatureToggles.isCustomerPicturesEnabled()) {
            separator.setVisibility(View.VISIBLE);
            customerPicturesText.setVisibility(View.VISIBLE);
            customerPicturesText.setOnTouchListener(this);
        } else {
            separator.setVisibility(View.GONE);
            customerPicturesText.setVisibility(View.GONE);
        }

        if (showBonusPointsPromotionBox) {
            bonusPointsBoxLayout.setVisibility(View.VISIBLE);
        } else {
            bonusPointsBoxLayout.setVisibility(View.GONE);
        }

        // The click listener is attached whether or not the box is shown; a GONE view receives no
        // clicks.
        bonusPointsBoxLayout.setOnClickListener(view -> onBonusBoxClick(productDetailListener, view));

    }

    private static void onWishListButtonClick(ProductDetailListener productDetailListener, View v) {
        productDetailListener.onWishListClick();
    }

    private static void onBonusBoxClick(ProductDetailListener productDetailListener, View view) {
        productDetailListener.onBonusClick();
    }

    private void onNavigationClick(View arg) {
        listener.onNavigationBack();
    }

    /**
     * Returning false reports the menu click as not consumed; the same holds for the search and
     * home handlers.
     */
    private boolean onShareClick(MenuItem item) {
        listener.onShareAction();
        return false;
    }

    private boolean onSearchClick(MenuItem item) {
        listener.onSearchAction();
        return false;
    }

    private boolean onHomeClick(MenuItem item) {
        listener.onHomeAction();
        return false;
    }

    private void onCartClick(View v) {
        listener.onCartClicked();
    }

    private void hideFeedbackBanner() {
        feedbackBanner.setVisibility(View.GONE);
    }

    private static void updateWishListFromAnimation(ProductDetailView productDetailView, boolean shouldBeShown, ImageButton fab) {
        productDetailView.setWishListState(shouldBeShown, fab);
    }

    /**
     * Always applies the state to the wishListFab field, with the outline heart for unfilled and
     * the full heart for filled.
     */
    private void setWishListState(boolean shouldBeShown, ImageButton fab) {
        updateWishListIcon(shouldBeShown,wishListFab, R.drawable.heart_mid, R.drawable.heart_full_mid);
    }

    private void setupToolbar() {

        // The menu has to be inflated before the findItem lookups below can find the share,
        // search, home and cart items.
        toolbar.inflateMenu(R.menu.pdp_menu_items);
        toolbar.setNavigationIcon(R.drawable.arrow_left_mid_grey);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        Menu menu = toolbar.getMenu();

        menu.findItem(R.id.pdp_action_share).setOnMenuItemClickListener(this::onShareClick);
        menu.findItem(R.id.pdp_action_search).setOnMenuItemClickListener(this::onSearchClick);
        menu.findItem(R.id.pdp_action_home).setOnMenuItemClickListener(this::onHomeClick).setVisible(true);
        // The cart item uses a custom action view; its RelativeLayout holds the badge and takes
        // the clicks.
        View cartView = menu.findItem(R.id.action_cart).getActionView();

        RelativeLayout relativeLayout = (RelativeLayout) cartView;
        badgeView = (TextView) relativeLayout.findViewById(R.id.badge_view);
        // The badge stays hidden until setBadgeCount receives a positive count.
        badgeView.setVisibility(View.GONE);

        relativeLayout.setOnClickListener(this::onCartClick);
    }


    /**
     * Shows widIn when filled and widOut otherwise, and switches the content description between
     * remove and add, so screen readers announce what a tap will do. The focus event makes that
     * announcement happen. isSaved is updated last, for animateWishList.
     */
    private void updateWishListIcon(boolean shouldBeFilled, ImageButton fab, @DrawableRes int widOut, @DrawableRes int widIn) {
        if (shouldBeFilled) {
            fab.setImageResource(widIn);
            fab.setContentDescription(context.getResources().getString(R.string.accessibility_npdp_remove_from_saved_products));
            fab.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        } else {
            fab.setImageResource(widOut);
            fab.setContentDescription(context.getResources().getString(R.string.accessibility_npdp_add_to_saved_products));
            fab.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
        isSaved = shouldBeFilled;
    }

    private void trackSavedItemsClick() {

        Map<String, String> data = new HashMap<>();

        String products = ";{pid};;;;";
        // For example, productId "12345" gives ";12345;;;;" as the products value.
        products = products.replace("{pid}", String.valueOf(productId));

        data.put("&&products", products);
        data.put("app.pagename", "app.native_pdp");

        // Reports the tap through Adobe MobileCore, together with the products value and page name
        // built above.
        MobileCore.trackAction("app.feedback_message.click: to_the_saved_items_list",data);
    }

    /**
     * The counter is recomputed on every fling from the position the snap helper returns, and
     * again whenever scrolling comes to rest.
     */
    private void initSnapHelper() {

        // Updates the image counter with the position the fling will settle on.
        snapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // With no view near the centre (nothing laid out yet), NO_POSITION is returned:
                // there is no snap and the counter is left as it is.
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;
                // The label comes from the position actually returned by the superclass call.
                int snapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (snapPosition != RecyclerView.NO_POSITION) {
                    // Converts the zero-based position to the one-based label; e.g. a returned
                    // position of 3 with 10 pictures shows "4/10".
                    currentImagePosition = snapPosition + 1;
                    imageCountView.setText(currentImagePosition + "/" + imageCount);//ex : 1/10
                }

                return snapPosition;
            }
        };
    }

    protected View getRootView() {
        return rootView;
    }

    /**
     * Call once, after the constructor and before setImages, addTab or any tab setter. It creates
     * the image adapter, the snap helper, the idle-scroll listener and, at the end, the tabs
     * adapter.
     */
    public void setupRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        imageAdapter = new ImageAdapter(context, this);
        recyclerView.setAdapter(imageAdapter);
        // Nested scrolling is turned off, so the carousel's scrolls are not dispatched to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        initSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // At rest, the counter is corrected from the view the snap helper actually
                // centred. This covers slow drags that end without a fling, where
                // findTargetSnapPosition is never consulted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(rv.getLayoutManager());
                    if (snapView != null) {
                        currentImagePosition = rv.getLayoutManager().getPosition(snapView) + 1;
                        imageCountView.setText(currentImagePosition + "/" + imageCount);
                    }
                }
            }
        });
        // The tabs adapter is created here, so a tab setter or addTab called before this point
        // would hit a null tabsAdapter.
        setupTabs();

    }

    public void setIngredients(List<AnalyticalComponent> components) {
        // Like the other tab setters, this forwards to ProductTabsAdapter, which drops the data
        // while the matching tab fragment is not yet instantiated.
        tabsAdapter.setAnalyticalComponents(components);
    }

    public void setArticles(List<Article> articles, Map<Integer, List<AnalyticalComponent>> ingredientsMap) {
        tabsAdapter.setArticles(articles, ingredientsMap);
    }

    public void setBadgeCount(int count) {
        // For example, 3 shows "3" on the badge; zero or a negative count hides it.
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(count));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    public void setProductDetails(List<ProductDetailModel> products) {
        tabsAdapter.setProductDetails(products);
    }

    public void setReviews(List<CustomerReviewModel> reviews, ProductFeedbackModel ratingInfo, String productUrlKey, String productRegularName) {
        tabsAdapter.setReviews(reviews, ratingInfo, productUrlKey, productRegularName);
    }

    public void setBelvaVexText(String textAsString) {
        tabsAdapter.setBelvaVexText(textAsString);
    }

    public void setImages(List<Picture> pictures) {
        // The counter is redrawn with the current position first, e.g. "1/8", and then the adapter
        // gets the list and a full refresh.
        this.imageCount = pictures.size();
        imageCountView.setText(currentImagePosition + "/" + imageCount);
        imageAdapter.setPictures(pictures);
        imageAdapter.notifyDataSetChanged();
    }

    public void setIngredientsInfo(String textAsString) {
        tabsAdapter.setIngredientsText(textAsString);
    }

    public void setDetailsText(String textAsString) {
        tabsAdapter.setDetailsText(textAsString);
    }

    public void setDescription(String text, List<Video> videos, Map<String, String> downloads) {
        tabsAdapter.setDescription(text, videos, downloads);
    }

    public void setRating(float rating, int reviewsCount) {
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(rating);
        // For example, 42 reviews show as "(42)".
        ratingCountView.setText("(" + reviewsCount + ")");
    }

    public void refreshDetails() {
        tabsAdapter.refreshDetails();
    }

    public void setTitle(String productName) {
        // Html.fromHtml renders markup and entities in the product name instead of showing them
        // literally.
        titleView.setText(Html.fromHtml(productName));
    }

    public void setProductDetail(ProductDetailModel productDetail, Map<Integer, Boolean> sectionsStatus) {
        tabsAdapter.setProductDetail(productDetail, sectionsStatus);
    }

    @Override
    public void onImageClick(View view, int position) {
        listener.onImageTapped(position);
    }

    /**
     * With animate, the icon only changes when the pulse animation ends; without it, the icon
     * changes at once.
     */
    public void animateWishList(boolean shouldBeFilled, boolean animate) {
        if (animate) {
            Animation pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_size);
            pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateWishListFromAnimation(ProductDetailView.this, shouldBeFilled, wishListFab);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // If the FAB is already in the requested state, a zero duration makes the pulse end at
            // once, and the unchanged icon is simply reapplied.
            if (isSaved == shouldBeFilled){
                pulseAnimation.setDuration(0);
            }
            wishListFab.startAnimation(pulseAnimation);
        } else {
            setWishListState(shouldBeFilled, wishListFab);
        }
    }

    @Override
    public void onVideoClick(String videoId, int position) {
        listener.onVideoSelected(videoId, position);
    }

    /**
     * resId is the banner text. pinkIsEnabled selects the error styling, and redirect offers the
     * wish-list button only when pinkIsEnabled is false. For example, (id, false, true) shows the
     * button, while (id, true, true) shows the error icon and no button.
     */
    public void showFeedbackBanner(int resId, boolean pinkIsEnabled, boolean redirect) {
        feedbackBanner.setVisibility(View.VISIBLE);
        feedbackMessage.setText(context.getString(resId));

        if (redirect && !pinkIsEnabled){
            // Clears any icon left from an earlier banner, since the button takes its place in
            // this variant.
            feedbackMessage.setCompoundDrawables(null,null,null,null);
            goToWishListButton.setVisibility(View.VISIBLE);
            goToWishListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (handler != null) {
                        // The banner is closed right away below, so its pending timed hide is
                        // cancelled first.
                        handler.removeCallbacksAndMessages(null);
                    }
                    feedbackBanner.setVisibility(View.GONE);

                    // context must be an Activity for this cast; request code 1001 is passed so
                    // that the result returns to that Activity.
                    Intent wishListIntent = new Intent(context, WishListActivity.class);
                    ((Activity) context).startActivityForResult(wishListIntent, 1001);
                    trackSavedItemsClick();
                }
            });
            feedbackDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.app_primary_medium));
        }else {
            goToWishListButton.setVisibility(View.GONE);
            // The pink variant gets the error icon and the price_text_color divider; otherwise the
            // info icon and the info colour are used.
            int drawabatableStart = (pinkIsEnabled) ? R.drawable.ic_error : R.drawable.ic_info;
            feedbackMessage.setCompoundDrawablesWithIntrinsicBounds(drawabatableStart, 0, 0, 0);

            int feedbackDividerBackgroundColor = (pinkIsEnabled) ? R.color.price_text_color : R.color.ui_feedback_info;
            feedbackDivider.setBackgroundColor(ContextCompat.getColor(context, feedbackDividerBackgroundColor));
        }

        // Any earlier pending hide is dropped, so the field keeps only the newest Handler, and
        // that is the one the wish-list button clears.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        // The banner hides 5500 ms after the most recent show.
        handler.postDelayed(() -> hideFeedbackBanner(), 5500);
    }

    private void hideFeedbackBannerDelayed() {
        feedbackBanner.setVisibility(View.GONE);
    }

    public void showError(boolean isServerError) {
        if (isServerError) {
            // Both cases use the pink style without redirect, so the banner shows the error icon
            // and no wish-list button.
            showFeedbackBanner(R.string.search_server_error_view_text, true, false);
        } else {
            showFeedbackBanner(R.string.pdp_add_to_cart_error_article_not_found, true, false);
        }
    }

    /**
     * Sets the banner up directly rather than through showFeedbackBanner. Its hide Handler is
     * stored in the same field, so a later banner drops this hide.
     */
    public void showCartFeedback(int quantity) {
        feedbackBanner.setVisibility(View.VISIBLE);
        goToWishListButton.setVisibility(View.GONE);
        // The quantity is inserted into the pdp_cart_ui_feedback_info format string.
        feedbackMessage.setText(String.format(context.getResources().getString(R.string.pdp_cart_ui_feedback_info), quantity));
        feedbackMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0);
        feedbackDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.ui_feedback_info));
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        handler.postDelayed(() -> hideFeedbackBannerDelayed(), 5500);
    }

    public void startShimmer() {
        shimmerView.startShimmer();
    }

    /**
     * Ends the loading state: the shimmer placeholder is removed and the app bar and tab pager are
     * shown.
     */
    public void stopShimmer() {
        shimmerView.stopShimmer();
        shimmerView.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.VISIBLE);
        tabPager.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Action 1 is MotionEvent.ACTION_UP, so each callback fires once, when the finger lifts.
        if (event.getAction() == 1) {
            int viewId = v.getId();
            if (viewId == R.id.customer_picture_view_id) {
                listener.onCustomerPictureClick();
            } else if (viewId == R.id.product_rating) {
                MobileCore.trackAction("app.pdp.click: reviews_cta", trackingData);
                listener.onReviewsCtaClick();
                // After reporting, the pager jumps to the third page (index 2).
                tabPager.setCurrentItem(2);
            }
        }
        // Returns true for every event, so these views never run their own touch handling; the
        // rating bar, for instance, cannot be changed by touch.
        return true;
    }

    public void addTab(Integer key, TabItem inject) {
        tabsAdapter.addTab(key, inject);
        // The tab mode is reapplied after each new tab; getTabMode always yields scrollable.
        tabLayout.setTabMode(getTabMode());
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageSelected(int position) {
            // Looks the tab up by position in the shared map; the result is null if no tab is
            // stored under that key.
            listener.onTabSelected(tabFragments.get(position));
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {}

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    public void setupTabs() {
        // The new adapter shares the tabFragments map and replaces any adapter previously set on
        // the pager.
        tabsAdapter = new ProductTabsAdapter(fragmentManager, tabFragments, context);
        tabLayout.setTabMode(getTabMode());
        tabPager.setAdapter(tabsAdapter);
    }

    private int getTabMode(){
        // Scrollable mode keeps each tab at its natural width and lets the tab strip scroll
        // horizontally.
        return TabLayout.MODE_SCROLLABLE;
    }

}
