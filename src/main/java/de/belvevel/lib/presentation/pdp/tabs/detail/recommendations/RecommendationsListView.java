/*
 * Shows a captioned, horizontally scrolling strip of recommendations and handles what happens when
 * a card is clicked, saved or shown. The view must finish inflating (initViews) before
 * bindRecommendations, which stores the activity, settings, session and tracking config and builds
 * the adapter with this view as its listener. Item clicks open the product page and send
 * analytics; save clicks toggle the product in UserSettings when logged in, or store it in
 * preferences and start login otherwise. Seen events are buffered in memory and sent as one batch
 * when the view leaves the window, while click events are sent at once. Scroll callbacks drive the
 * arrow visibility and, once a style method sets animateRecos, the fade of the background image.
 */
package de.belvevel.lib.presentation.pdp.tabs.detail.recommendations;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.marketing.mobile.MobileCore;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.recommendation.Recommendation;
import de.belvevel.lib.api.model.recommendation.RecommendationContainer;
import de.belvevel.lib.api.model.recommendation.ZootopiaTrackingBody;
import de.belvevel.lib.api.model.recommendation.ZootopiaTrackingEvent;
import de.belvevel.lib.api.model.settings.PatchResponse;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ZootopiaTrackingClient;

import app.device.ConsentManager;

import app.core.AnalyticsTracker;
import app.core.FeatureFlags2;
import app.core.HttpClientFactory;
import app.core.UserSettings;

import retrofit2.Call;
import retrofit2.Callback;

import app.analytics.CustomerProfileTracker;

import retrofit2.Response;

import auth.session.SessionManager;

import app.ui.EndSpacingDecoration;
import app.ui.PetTypes;

import app.media.UrlUtil;

/**
 * Acts as both the adapter's listener and the login screen's listener, so save clicks by
 * logged-out users come back here through onLoginSuccess.
 */
public class RecommendationsListView extends LinearLayout implements RecommendationAdapter.RecommendationListener,
        SSOLoginActivity.SSOLoginListener {

    private RecyclerView recyclerView;
    private AppCompatImageView leftArrow;
    private AppCompatImageView rightArrow;
    private ImageView backgroundImage;
    private Activity activity;
    private RecommendationAdapter adapter;
    private TextView titleView;
    private UserSettings savedProducts;
    private SessionManager loginStatus;
    private SavedProductListener savedProductListener;
    private RelativeLayout recoLayout;
    private LinearLayout searchRecosTextLayout;
    private boolean animateRecos;
    private SharedPreferences preferences;
    /**
     * Session id passed with every tracking request; set only by bindRecommendations.
     */
    private Integer trackingSessionId;
    private ContextConfig contextConfig;
    /**
     * Buffer of "reco_seen" events filled by onItemSeen and emptied by flushSeenEvents.
     */
    private ArrayList<ZootopiaTrackingEvent> pendingSeenEvents = new ArrayList<>();
    /**
     * Identifier placed on each tracking event; while it is null, no seen or click events are
     * recorded.
     */
    private String trackingPageId = null;

    public RecommendationsListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Positions come from the completely visible items. For example, with 5 items and item 4 fully
     * shown, the right arrow hides and the left one shows. If no item is fully visible, the
     * library returns -1, which lands in the "not 0" branch and shows both arrows.
     */
    private void updateArrowVisibility(final int firstVisibleItemPosition, final int lastVisibleItemPosition) {
        if (recyclerView.getAdapter() != null) {
            if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                rightArrow.setVisibility(GONE);
                leftArrow.setVisibility(VISIBLE);
            } else if (firstVisibleItemPosition != 0)  {
                rightArrow.setVisibility(VISIBLE);
                leftArrow.setVisibility(VISIBLE);
            } else if (firstVisibleItemPosition == 0) {
                leftArrow.setVisibility(GONE);
                rightArrow.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Called from onFinishInflate, so all child views must exist in the inflated layout; later
     * methods rely on the fields set here being non-null.
     */
    private void initViews() {
        int margin = (int) getResources().getDimension(R.dimen.recycler_view_item_space);
        recoLayout = findViewById(R.id.reco_layout);
        searchRecosTextLayout = findViewById(R.id.ll_search_recos_text);
        backgroundImage = findViewById(R.id.img_recco_bg);
        recyclerView = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.recommendations_title);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EndSpacingDecoration(margin));
        // Nested scrolling is turned off so the horizontal list does not take part in a parent's
        // nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        leftArrow = findViewById(R.id.iv_left_arrow);
        rightArrow = findViewById(R.id.iv_right_arrow);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Background fading only happens after applyHomeStyle or applyDefaultStyle has set
                // this flag.
                if (animateRecos) {
                    final Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.reccos_fade_out);
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hides the background only if the user has scrolled past the second
                            // item by the time the fade finishes, so a short drag leaves it
                            // visible.
                            if (layoutManager.findLastVisibleItemPosition() > 1) {
                                backgroundImage.setVisibility(GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    final Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.reccos_fade_in);
                    // Reacts only when a drag starts. If position 1 is the last visible item, the
                    // background fades out; in any other position it fades back in and is made
                    // visible.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (layoutManager.findLastVisibleItemPosition() == 1) {
                            backgroundImage.startAnimation(fadeOutAnimation);
                        } else {
                            backgroundImage.startAnimation(fadeInAnimation);
                            backgroundImage.setVisibility(VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses completely visible positions, unlike the fade logic above, which uses
                // partly visible ones.
                final int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                final int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                updateArrowVisibility(firstVisibleItemPosition, lastVisibleItemPosition);
            }
        });
    }

    /**
     * A missing session manager counts as logged out, which sends save clicks into the login path.
     */
    private boolean isLoggedIn() {
        return loginStatus != null && loginStatus.isLoggedIn();
    }

    // Remembers the product so it can be saved once the user has logged in.
    private void savePendingProduct(final String productId, final int positionAtTheList) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_SAVED_PRODUCT_ID", Integer.parseInt(productId));
        editor.putInt("KEY_SAVED_PRODUCT_POSITION_AT_RECOS", positionAtTheList);
        editor.apply();
    }

    /**
     * The view and title become visible only for a non-empty list; an empty list leaves their
     * visibility as it was.
     */
    private void setupAdapter(final ArrayList<Recommendation> recommendations, final Integer sectionPosition ,final String listName) {
        this.adapter = new RecommendationAdapter(recommendations, this, getContext(), savedProducts, sectionPosition, listName);
        recyclerView.setAdapter(adapter);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        if (!recommendations.isEmpty()) {
            titleView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Matches the category ignoring case; "small_pets" and "rodents" share one image, and any
     * unknown value gets the default image. A null category would throw on toLowerCase.
     */
    private void setCategoryBackground(final Context context, final String category) {
        Drawable drawable;
        switch (category.toLowerCase()) {
            case "cats":
                drawable = ContextCompat.getDrawable(context, R.drawable.bg_cat);
                break;
            case "dogs":
                drawable = ContextCompat.getDrawable(context, R.drawable.bg_dog);
                break;
            case "birds":
                drawable = ContextCompat.getDrawable(context, R.drawable.bg_birds);
                break;
            case "fish":
                drawable = ContextCompat.getDrawable(context, R.drawable.bg_fish);
                break;
            case "horses":
                drawable = ContextCompat.getDrawable(context, R.drawable.bg_horse);
                break;
            case "small_pets":
            case "rodents":
                drawable = ContextCompat.getDrawable(context, R.drawable.bg_small_pet);
                break;
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.bg_puppy_kitten);
                break;
        }
        backgroundImage.setImageDrawable(drawable);
    }

    /**
     * Rebinds every card, which re-reads the saved set for the heart icons; does nothing before
     * bindRecommendations has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveClick(final Recommendation recommendation, final int positionAtTheList, final int sectionPosition, final String listName) {
        final String productId = String.valueOf(recommendation.getProduct_id());
        toggleSavedProduct(productId, positionAtTheList, sectionPosition, listName);
    }

    /**
     * The saved-products call happens only with a logged-in session and a non-empty id; otherwise
     * the product is remembered in preferences and login starts, with this view as the login
     * listener.
     */
    private void toggleSavedProduct(final String productId, final int positionAtTheList, final Integer sectionPosition, final String listName) {
        if (isLoggedIn() && productId != null && !productId.isEmpty()) {
            final Integer id = Integer.parseInt(productId);
            // UserSettings performs the toggle; its saved set is read afterwards to learn whether
            // the product ended up added or removed.
            savedProducts.toggleSavedProduct(id, new Callback<PatchResponse>() {
                @Override
                public void onResponse(final Call<PatchResponse> call, final Response<PatchResponse> response) {
                    if (response.isSuccessful()) {
                        // Tracking happens only on a successful response, using the saved set
                        // after the toggle to choose between the add and remove events.
                        updateSavedState(savedProducts.getSavedProductIds().contains(id), id, positionAtTheList);
                    }
                    // The list refresh is delayed by 500 ms and the owner is notified whether or
                    // not the response was successful.
                    new Handler().postDelayed(this::refreshList, 500);
                    savedProductListener.onProductSaved(productId);
                }

                @Override
                public void onFailure(Call<PatchResponse> call, Throwable t) {
                    // On failure the list refreshes at once, so the heart icon shows the unchanged
                    // saved state; the owner is not notified.
                    refreshList();
                }

                private void refreshList() {
                    refreshAdapter();
                }
            });
        } else {
            // savePendingProduct parses the id with Integer.parseInt, so the id must be numeric on
            // this path.
            savePendingProduct(productId, positionAtTheList);
            SSOLoginActivity.Companion.start(activity, false, listName, sectionPosition, this);
        }
    }

    /**
     * Static, so it can also be called for a save that finishes outside this view, given the
     * product id and list position.
     */
    public static void trackSavedProductClick(final boolean addedToSaved, final Integer productId, final int positionAtTheList) {
        final Map<String, String> data = new HashMap<>();
        // Converts the zero-based position to one-based, e.g. position 0 is sent as "1".
        data.put("app.recommendations", String.valueOf(positionAtTheList+1));
        String products = ";{pid};;;;";
        // Puts the id into the template's placeholder, e.g. product 42 gives ";42;;;;".
        products = products.replace("{pid}", String.valueOf(productId));
        data.put("&&products", products);

        final String event = addedToSaved ?
                "app.recommendations_result.click: add_to_saved_products"
                : "app.recommendations_result.click: remove_from_saved_products";
        MobileCore.trackAction(event, data);
    }

    /**
     * Sends a single "reco_clicked" event immediately, with a new client for each call. The
     * request runs in the background and its result is ignored. Nothing is sent without a page id
     * or inside a test harness.
     */
    private void trackRecommendationClick(String trackingId) {
        if (trackingPageId != null && !ActivityManager.isRunningInTestHarness()) {
            List<ZootopiaTrackingEvent> events = new ArrayList<>();
            events.add(new ZootopiaTrackingEvent(trackingPageId, trackingId, "reco_clicked", new Date()));

            ZootopiaTrackingBody body = new ZootopiaTrackingBody(events);
            // Needs contextConfig and activity from bindRecommendations; before that,
            // contextConfig is null here.
            ZootopiaTrackingClient client = new ZootopiaTrackingClient(contextConfig.getServices().getZootopiaTrackingApi(),
                    HttpClientFactory.createClient(activity));

            client.trackEvent(trackingSessionId, body).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }
                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                }
            });
        }
    }

    // Sends the buffered "reco_seen" events in one request.
    private synchronized void flushSeenEvents() {
        // An empty buffer skips the request. In a test harness the events are neither sent nor
        // cleared.
        if (pendingSeenEvents.isEmpty() || ActivityManager.isRunningInTestHarness()) {
            return;
        }

        // The events are copied and the buffer is cleared under this view's lock, so events added
        // after this point go into the next batch.
        ArrayList<ZootopiaTrackingEvent> currentEvents = new ArrayList<>();
        currentEvents.addAll(pendingSeenEvents);
        pendingSeenEvents.clear();

        ZootopiaTrackingBody body = new ZootopiaTrackingBody(currentEvents);
        ZootopiaTrackingClient client = new ZootopiaTrackingClient(contextConfig.getServices().getZootopiaTrackingApi(),
                HttpClientFactory.createClient(activity));

        client.trackEvent(trackingSessionId, body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
    }

    /**
     * Opens the product page with the base URL plus the item's link, then records the click; the
     * position is sent one-based.
     */
    @Override
    public void onItemClick(final Recommendation recommendation, final String trackingId, final int pos) {
        String baseUrl = UrlUtil.Companion.getBaseUrl3();
        String link = recommendation.getLink();
        String url = baseUrl + link;

        ProductDetailActivity.startWithOrigin(getContext(), recommendation.getProduct_id() + "", link, url,
                UrlUtil.Companion.getFirstPathSegment(url), "recommended_product");

        final Map<String, String> data = new HashMap<>();
        data.put("app.position", (pos + 1) + "");
        String products = ";{pid};;;;";
        products = products.replace("{pid}", recommendation.getProduct_id() + "");
        data.put("&&products", products);
        MobileCore.trackAction("app.recommendations.click", data);

        AnalyticsTracker.logEvent("app_recommendations_click", null);
        // The click event is sent only when ConsentManager.shouldShowConsent returns true for this
        // context.
        if(ConsentManager.shouldShowConsent(getContext())) {
            trackRecommendationClick(trackingId);
        }
    }

    /**
     * Only records the event; nothing is sent until flushSeenEvents runs when the view detaches.
     */
    @Override
    public void onItemSeen(Recommendation recommendation) {
        if (trackingPageId != null) {
            ZootopiaTrackingEvent event = new ZootopiaTrackingEvent(trackingPageId, recommendation.getTracking_id(),
                    "reco_seen", new Date());
            pendingSeenEvents.add(event);
        }
    }

    /**
     * Only tracks the new state; the icon is updated by the later adapter refresh.
     */
    private void updateSavedState(boolean saved, Integer id, int position) {
        trackSavedProductClick(saved, id, position);
    }

    /**
     * Must run after inflation and before any card interaction, since the listener callbacks use
     * every field stored here. Calling it again rebuilds the adapter from the new container.
     */
    public void bindRecommendations(final Activity context, ContextConfig contextConfig, int trackingSessionId, final RecommendationContainer recommendationContainer,
                                    final UserSettings savedProducts, final SessionManager loginStatus,
                                    final SharedPreferences preferences, final SavedProductListener savedProductListener, Integer sectionPosition ,String listName) {
        this.preferences = preferences;
        this.activity = context;
        this.savedProducts = savedProducts;
        this.loginStatus = loginStatus;
        this.savedProductListener = savedProductListener;
        this.trackingSessionId = trackingSessionId;
        this.contextConfig = contextConfig;

        // The customer id becomes the page id on tracking events; if it is null, seen and click
        // events are skipped.
        trackingPageId = FeatureFlags2.getCustomerId(context);

        setupAdapter(recommendationContainer.getRecommendations(), sectionPosition, listName);
        titleView.setText(recommendationContainer.getCaption());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Seen events are flushed only under the same consent check that gates click tracking;
        // otherwise they stay buffered in the view.
        if(ConsentManager.shouldShowConsent(getContext())) {
            flushSeenEvents();
        }
    }

    /**
     * Views are looked up here because the child views exist only once inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Turns on the scroll fade and sets the home layout: title margins, left list padding, the
     * default home background and a bottom margin on the reco layout.
     */
    public void applyHomeStyle() {
        animateRecos = true;
        LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        Resources res = getResources();
        layoutParams.setMargins(res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                res.getDimensionPixelOffset(R.dimen.vertical_view_margin),
                res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin));
        titleView.setLayoutParams(layoutParams);
        recyclerView.setPadding(res.getDimensionPixelOffset(R.dimen.search_reccos_padding), 0, 0, 0);
        searchRecosTextLayout.setVisibility(VISIBLE);
        backgroundImage.setVisibility(VISIBLE);
        backgroundImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_home_reccos_default, null));
        LinearLayout.LayoutParams layoutParamsRecos = (LinearLayout.LayoutParams) recoLayout.getLayoutParams();
        layoutParamsRecos.setMargins(0, 0, 0, res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin));
        recoLayout.setLayoutParams(layoutParamsRecos);
    }

    /**
     * Same as the home style except for the title's top margin, the dog background and a zero
     * bottom margin on the reco layout.
     */
    public void applyDefaultStyle() {
        animateRecos = true;
        LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        Resources res = getResources();
        layoutParams.setMargins(res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                res.getDimensionPixelOffset(R.dimen.activity_vertical_margin),
                res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin),
                res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin));
        titleView.setLayoutParams(layoutParams);
        recyclerView.setPadding(res.getDimensionPixelOffset(R.dimen.search_reccos_padding), 0, 0, 0);
        searchRecosTextLayout.setVisibility(VISIBLE);
        backgroundImage.setVisibility(VISIBLE);
        backgroundImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_dog, null));
        LinearLayout.LayoutParams layoutParamsRecos = (LinearLayout.LayoutParams) recoLayout.getLayoutParams();
        layoutParamsRecos.setMargins(0, 0, 0, 0);
        recoLayout.setLayoutParams(layoutParamsRecos);
    }

    /**
     * Uses the pet type inferred for this context to pick the background.
     */
    public void applyCategoryBackground() {
        final Context context = getContext();
        if (context != null) {
            final String category = PetTypes.getInferredPetType(context);
            setCategoryBackground(context, category);
        }
    }

    /**
     * Uses the pet type stored for the recommendations search module, in place of the inferred
     * one.
     */
    public void applyRecommendationsBackground() {
        final Context context = getContext();
        if (context != null) {
            final String category = PetTypes.getPetType(context, PetTypes.SearchModule.RECOMMENDATIONS);
            setCategoryBackground(context, category);
        }
    }

    /**
     * Runs after a login started from a save click; it fetches the customer profile only if
     * bindRecommendations has provided the config and session. The product stored in preferences
     * is not saved here.
     */
    @Override
    public void onLoginSuccess() {
        if(contextConfig != null && loginStatus != null) {
            CustomerProfileTracker customerProfileTracker = new CustomerProfileTracker();
            customerProfileTracker.fetchProfile(contextConfig.getServices(), loginStatus, activity);
        }
    }

    /**
     * Told after each successful save response, with the product id as text.
     */
    public interface SavedProductListener {
        void onProductSaved(final String productId);
    }
}
