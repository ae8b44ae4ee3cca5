package app.product;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.ReviewClient;
import app.belvavex.BelvaVexFragment;
import app.cart.CartApi;
import app.cart.CartManager;
import app.cart.errors.CartResponseParser;
import app.cart.errors.CartTracking;
import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.HttpClientFactory;
import app.core.PageTracker;
import app.core.UserSettings;
import app.ingredients.IngredientsFragment;
import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pdp.detail.Article;
import de.belvevel.lib.api.model.pdp.detail.Document;
import de.belvevel.lib.api.model.pdp.detail.Picture;
import de.belvevel.lib.api.model.pdp.detail.Product;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel;
import de.belvevel.lib.api.model.pdp.feedback.ProductFeedbackModel;
import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;
import de.belvevel.lib.api.model.settings.PatchResponse;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView;
import de.bitiba.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter of the product page: loads the product (with its feedback and article vouchers) and
 * its reviews from the product service and fills ProductDetailView with them, keeps the cart badge
 * and the article quantities in step with the cart, sends quantity changes to the cart and saves
 * or unsaves the product in the customer's saved products.
 */
public class ProductPagePresenter {

    private static final String PAGE_NAME = "app.native_pdp";

    /**
     * What the hosting screen does for the presenter.
     */
    public interface ProductPageView {
        /** The product could not be loaded. */
        void showError();

        /** Saving the product needs a signed-in customer. */
        void promptLogin();

        boolean isLoggedIn();

        void onLoginFlowStarted();

        void fetchCustomerProfile();

        /** The product is shown (for tracking the page). */
        void showProduct(ProductDetailModel product);

        void showMessage(String message);
    }

    private final Activity activity;
    private final String productNumber;
    private final ProductDetailView view;
    private final String productPath;
    private final String productUrl;
    private final String productGroupPath;
    private final ProductPageView pageView;
    private final ContextConfig contextConfig;
    private final UserSettings userSettings;
    private final CountryStore countryStore;
    private final SharedPreferences preferences;
    private final FeatureFlags featureFlags;
    private final String trackingOrigin;

    private final CartApi cartApi;
    private ProductDetailModel product;
    private boolean loading;
    /** A save the customer asked for as a guest, done once signed in. */
    private boolean wishListTogglePending;
    /** Voucher boxes ticked for articles not yet in the cart, kept until the article is added. */
    private final Map<Integer, Boolean> voucherTicks = new HashMap<>();

    public ProductPagePresenter(Activity activity, String productNumber, ProductDetailView view, String productPath,
                                String productUrl, String productGroupPath, ProductPageView pageView,
                                ContextConfig contextConfig, UserSettings userSettings, CountryStore countryStore,
                                SharedPreferences preferences, FeatureFlags featureFlags, String trackingOrigin) {
        this.activity = activity;
        this.productNumber = productNumber;
        this.view = view;
        this.productPath = productPath;
        this.productUrl = productUrl;
        this.productGroupPath = productGroupPath;
        this.pageView = pageView;
        this.contextConfig = contextConfig;
        this.userSettings = userSettings;
        this.countryStore = countryStore;
        this.preferences = preferences;
        this.featureFlags = featureFlags;
        this.trackingOrigin = trackingOrigin;
        this.cartApi = new CartApi(countryStore.getCurrentCountry().getId(), activity);
    }

    /**
     * The pictures of the loaded product (an ArrayList), or null before it is loaded.
     */
    public List<Picture> getPictures2() {
        if (product == null || product.getProduct() == null || product.getProduct().getPictures() == null) {
            return null;
        }
        return new ArrayList<>(product.getProduct().getPictures());
    }

    /**
     * On every resume: the cart badge, then the product (loaded once) or, once it is loaded, its
     * saved state and article quantities.
     */
    public void refreshOnResume() {
        view.setBadgeCount(CartManager.getInstance().getItemCount());
        if (product == null) {
            loadProduct();
        } else {
            updateWishListState(false);
            view.setProductDetail(product, voucherStates());
        }
    }

    /**
     * Loads the cart, so the badge and the articles' quantities match the server.
     */
    public void loadCart() {
        cartApi.getCart(new Callback<CartModel>() {
            @Override
            public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    applyCart(response.body());
                }
            }

            @Override
            public void onFailure(Call<CartModel> call, Throwable t) {
                PageTracker.trackError(PAGE_NAME, "connection");
            }
        });
    }

    /**
     * Saves the product, or unsaves it when it is saved. A guest is asked to sign in first; the
     * save is done when the sign-in comes back (restoreSavedProduct).
     */
    public void toggleWishList() {
        if (!pageView.isLoggedIn()) {
            wishListTogglePending = true;
            pageView.promptLogin();
            return;
        }
        wishListTogglePending = false;
        final Integer productId = productIdAsNumber();
        if (productId == null) {
            return;
        }
        final boolean wasSaved = userSettings.getSavedProductIds().contains(productId);
        userSettings.toggleSavedProduct(productId, new Callback<PatchResponse>() {
            @Override
            public void onResponse(Call<PatchResponse> call, Response<PatchResponse> response) {
                if (response.isSuccessful()) {
                    boolean saved = !wasSaved;
                    view.animateWishList(saved, true);
                    if (saved) {
                        view.showFeedbackBanner(R.string.pdp_saved_product_added, false, true);
                    }
                    ProductDetailFragment.toggleWishlistTracking(saved, productId);
                } else {
                    view.showError(true);
                }
            }

            @Override
            public void onFailure(Call<PatchResponse> call, Throwable t) {
                view.showError(true);
            }
        });
    }

    /**
     * After a sign-in: the customer's profile is fetched, and a save asked for as a guest is done;
     * otherwise the saved state is read again.
     */
    public void restoreSavedProduct() {
        pageView.fetchCustomerProfile();
        if (wishListTogglePending && pageView.isLoggedIn()) {
            // The saved list is loaded first, so the toggle knows whether the product is saved.
            if (!userSettings.loadSettings(this::toggleWishList)) {
                toggleWishList();
            }
        } else {
            updateWishListState(true);
        }
    }

    /**
     * Shows whether the product is saved; with reload, the saved products are loaded from the
     * customer's settings first.
     */
    public void updateWishListState(boolean reload) {
        if (reload && pageView.isLoggedIn()) {
            if (userSettings.loadSettings(this::showWishListState)) {
                return;
            }
        }
        showWishListState();
    }

    /**
     * A quantity chosen in an article's dropdown.
     */
    public void removeFromCart(final CartDropDownView dropDown, final int quantity, final int articleId, final int variantId,
                               final double price, final boolean voucherApplied, boolean fromUser, final int position) {
        voucherTicks.put(articleId, voucherApplied);
        cartApi.addToCart(quantity, articleId, voucherApplied, new Callback<CartModel>() {
            @Override
            public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Tracked before the cart is replaced: the change is the difference to the
                    // quantity the cart held.
                    CartTracking.trackCartChange(PAGE_NAME, productNumber, quantity, variantId, price, articleId,
                            productPath, voucherApplied, position);
                    applyCart(response.body());
                } else if (response.code() == 404) {
                    CartResponseParser.applySavedCartValue(articleId, dropDown);
                    view.showError(true);
                    PageTracker.trackError(PAGE_NAME, "server");
                } else {
                    if (CartResponseParser.handleArticleNotFound(response, articleId, dropDown)) {
                        view.showError(false);
                    } else {
                        CartResponseParser.applySavedCartValue(articleId, dropDown);
                        view.showError(true);
                    }
                    PageTracker.trackError(PAGE_NAME, "server");
                }
            }

            @Override
            public void onFailure(Call<CartModel> call, Throwable t) {
                CartResponseParser.applySavedCartValue(articleId, dropDown);
                view.showError(true);
                PageTracker.trackError(PAGE_NAME, "connection");
            }
        });
    }

    /**
     * A quantity changed with an article's + / - control (increase tells which).
     */
    public void addToCart(final CartAddRemoveView addRemove, final int quantity, final int articleId, final int variantId,
                          final boolean increase, final double price, final boolean voucherApplied, boolean fromUser,
                          final int position) {
        voucherTicks.put(articleId, voucherApplied);
        cartApi.addToCart(quantity, articleId, voucherApplied, new Callback<CartModel>() {
            @Override
            public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    CartTracking.trackAddOrRemove(PAGE_NAME, increase, productNumber, variantId, 1, price,
                            productPath, voucherApplied, position);
                    applyCart(response.body());
                    return;
                }
                int serverQuantity = CartResponseParser.applyCartValueFromResponse(response, addRemove);
                if (response.code() == 409) {
                    // The article's maximum quantity was reached.
                    if (serverQuantity > 0) {
                        view.showCartFeedback(serverQuantity);
                    } else {
                        addRemove.showNotificationScene();
                    }
                } else if (response.code() == 400 && CartResponseParser.handleArticleNotFound(response, articleId, addRemove)) {
                    view.showError(false);
                } else {
                    CartResponseParser.applySavedCartValue(articleId, addRemove);
                    view.showError(true);
                }
                PageTracker.trackError(PAGE_NAME, "server");
            }

            @Override
            public void onFailure(Call<CartModel> call, Throwable t) {
                CartResponseParser.applySavedCartValue(articleId, addRemove);
                view.showError(true);
                PageTracker.trackError(PAGE_NAME, "connection");
            }
        });
    }

    private void applyCart(CartModel cart) {
        CartManager.getInstance().updateCart(cart);
        voucherTicks.keySet().removeAll(CartManager.getInstance().getVoucherStates().keySet());
        view.setBadgeCount(CartManager.getInstance().getItemCount());
        if (product != null) {
            view.setProductDetail(product, voucherStates());
        }
    }

    /** The cart's voucher states, and the ticks of articles not in it. */
    private Map<Integer, Boolean> voucherStates() {
        Map<Integer, Boolean> states = new HashMap<>(voucherTicks);
        states.putAll(CartManager.getInstance().getVoucherStates());
        return states;
    }

    private void showWishListState() {
        Integer productId = productIdAsNumber();
        boolean saved = productId != null && pageView.isLoggedIn()
                && userSettings.getSavedProductIds().contains(productId);
        view.animateWishList(saved, false);
    }

    private Integer productIdAsNumber() {
        try {
            return Integer.valueOf(productNumber);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private ReviewClient createProductClient() {
        return new ReviewClient(contextConfig.getServices().getShopProductApi(),
                HttpClientFactory.createClient(activity),
                countryStore.getCurrentCountry().getId(),
                contextConfig.getWebsite().getLanguageAndRegion());
    }

    private void loadProduct() {
        if (loading || productNumber == null) {
            return;
        }
        loading = true;
        view.startShimmer();
        ReviewClient client = createProductClient();
        client.getProduct(productNumber, productGroupPath, true).enqueue(new Callback<ProductDetailModel>() {
            @Override
            public void onResponse(Call<ProductDetailModel> call, Response<ProductDetailModel> response) {
                loading = false;
                if (response.isSuccessful() && response.body() != null && response.body().getProduct() != null) {
                    showLoadedProduct(response.body());
                    loadReviews(client);
                    loadComparison(client, response.body());
                } else {
                    PageTracker.trackError(PAGE_NAME, "server");
                    pageView.showError();
                }
            }

            @Override
            public void onFailure(Call<ProductDetailModel> call, Throwable t) {
                loading = false;
                PageTracker.trackError(PAGE_NAME, "connection");
                pageView.showError();
            }
        });
    }

    private void showLoadedProduct(ProductDetailModel loaded) {
        product = loaded;
        Product details = loaded.getProduct();
        view.stopShimmer();
        view.setTitle(details.getTitle() != null ? details.getTitle() : "");
        view.setImages(details.getPictures() != null ? details.getPictures() : new ArrayList<>());
        ProductFeedbackModel feedback = loaded.getFeedbackAggregate();
        if (feedback != null && feedback.getNumberOfReviews() != null && feedback.getNumberOfReviews().getTotal() != null) {
            view.setRating(feedback.getAverageRating(), feedback.getNumberOfReviews().getTotal());
        }
        // The details tab needs the product's page path for its stock reminders.
        view.setDetailsText(productPath != null ? productPath : details.getPath());
        view.setProductDetail(loaded, CartManager.getInstance().getVoucherStates());
        view.setDescription(details.getDescription(), details.getVideos(), documentLinks(details));
        boolean ingredientsTab = addIngredientsTab(details);
        addFeedingGuideTab(details, ingredientsTab ? 4 : 3);
        updateWishListState(false);
        pageView.showProduct(loaded);
    }

    /**
     * A product with an ingredients text or analytical components gets the ingredients tab (after
     * details, description and reviews).
     */
    private boolean addIngredientsTab(Product details) {
        List<Article> articles = details.getArticles() != null ? details.getArticles() : new ArrayList<>();
        Map<Integer, List<AnalyticalComponent>> componentsByArticle = new HashMap<>();
        for (Article article : articles) {
            if (article.getAnalysis() != null && !article.getAnalysis().isEmpty()) {
                componentsByArticle.put(article.getId(), article.getAnalysis());
            }
        }
        boolean hasText = details.getIngredientsText() != null && !details.getIngredientsText().isEmpty();
        boolean hasComponents = details.getAnalysis() != null && !details.getAnalysis().isEmpty();
        if (!hasText && !hasComponents && componentsByArticle.isEmpty()) {
            return false;
        }
        IngredientsFragment ingredients = IngredientsFragment.newInstance();
        if (hasText) {
            ingredients.setIngredientsText(details.getIngredientsText());
        }
        if (hasComponents) {
            ingredients.setAnalyticalComponents(details.getAnalysis());
        }
        if (!componentsByArticle.isEmpty()) {
            ingredients.setArticles(articles, componentsByArticle);
        }
        String title = activity.getString(hasText ? R.string.pdp_tab_ingredient : R.string.pdp_tab_analytical_components);
        view.addTab(3, new TabItem(title, ingredients));
        return true;
    }

    /**
     * A product with a feeding recommendation gets the feeding guide tab (at the given position).
     * The tab's fragment has its view after the pager's next layout; the text is handed over then.
     */
    private void addFeedingGuideTab(Product details, int position) {
        final String feedingGuide = details.getFeedingRecommendationText();
        if (feedingGuide == null || feedingGuide.isEmpty()) {
            return;
        }
        view.addTab(position, new TabItem(activity.getString(R.string.pdp_tab_feeding_guide), BelvaVexFragment.newInstance()));
        final View root = view.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.setBelvaVexText(feedingGuide);
            }
        });
    }

    /**
     * The product's documents for the description tab: link -> label.
     */
    private Map<String, String> documentLinks(Product details) {
        Map<String, String> links = new LinkedHashMap<>();
        if (details.getDocuments() != null) {
            for (Document document : details.getDocuments()) {
                links.put(document.getLink(), document.getTitle());
            }
        }
        return links;
    }

    /**
     * Loads the products the product can be compared with; the table on the details tab shows the
     * product itself first, then those.
     */
    private void loadComparison(ReviewClient client, ProductDetailModel loaded) {
        if (loaded.getProductComparisonModel() == null || loaded.getProductComparisonModel().getComparableProductIds() == null
                || loaded.getProductComparisonModel().getComparableProductIds().isEmpty()) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        ids.add(loaded.getProduct().getId());
        ids.addAll(loaded.getProductComparisonModel().getComparableProductIds());
        client.getProductsWithFeedback(ids).enqueue(new Callback<ProductListWithFeedbackModel>() {
            @Override
            public void onResponse(Call<ProductListWithFeedbackModel> call, Response<ProductListWithFeedbackModel> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getSuccessList() != null
                        && response.body().getSuccessList().size() > 1) {
                    view.setProductDetails(response.body().getSuccessList());
                }
            }

            @Override
            public void onFailure(Call<ProductListWithFeedbackModel> call, Throwable t) {
                PageTracker.trackError(PAGE_NAME, "connection");
            }
        });
    }

    private void loadReviews(ReviewClient client) {
        client.getReviews(productNumber).enqueue(new Callback<List<CustomerReviewModel>>() {
            @Override
            public void onResponse(Call<List<CustomerReviewModel>> call, Response<List<CustomerReviewModel>> response) {
                if (response.isSuccessful() && product != null && product.getFeedbackAggregate() != null) {
                    List<CustomerReviewModel> reviews = response.body() != null ? response.body() : new ArrayList<>();
                    view.setReviews(reviews, product.getFeedbackAggregate(), productUrl, productNumber);
                }
            }

            @Override
            public void onFailure(Call<List<CustomerReviewModel>> call, Throwable t) {
                PageTracker.trackError(PAGE_NAME, "connection");
            }
        });
    }
}
