/*
 * Builds and wires the app's object graph by hand, in the shape of a dagger-android component. The
 * constructor turns the application into a set of providers, some of which cache their first
 * result. inject hands the application its activity and service injectors, whose class-keyed maps
 * point at the private inject methods below. Each activity method sets that activity's members and
 * stores the shared fragment injector, so fragments created later in that activity are routed back
 * to the fragment methods here. The Builder must receive a non-null application before build, and
 * each build yields an independent graph.
 */
package app.injection;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.belvavex.BelvaVexFragment;
import app.belvavex.BelvaVexInjector;
import app.campaign.CampaignFragment;
import app.cart.CartOverviewFragment;
import app.cart.CartOverviewMembers;
import app.cart.ProductFragmentMembers;
import app.cart.variants.ReorderEmptyFragment;
import app.cart.variants.ReorderVariantFragment;
import app.config.CalvazoAutoSuggestFragment;
import app.config.ContextConfigController;
import app.core.BarcodeScanHandler;
import app.core.BarcodeScanHandlerFactory;
import app.core.CountryStore;
import app.core.CountryStoreFactory;
import app.core.FeatureFlags;
import app.core.FeatureFlagsFactory;
import app.core.PushMessagingService;
import app.core.UserSettings;
import app.core.UserSettingsFactory;
import app.filter.DynamicFilterFragment;
import app.filter.DynamicFilterFragmentMembers;
import app.filters.ui.FilterFragmentMembers;
import app.home.NativeHomeFragment;
import app.injection3.AustrianShopDialog;
import app.injection3.BaseActivity;
import app.injection3.BaseActivityInjector;
import app.injection3.BaseDialogActivity;
import app.injection3.DetailTabPresenterInjector;
import app.injection3.LanguageDialog;
import app.injection3.LanguageDialogInjector;
import app.injection3.ProductInjector;
import app.injection4.DaggerApplication;
import app.injection4.DaggerApplicationMembers;
import app.notification.permission.PnsPermissionDialog;
import app.pdp.review.ReviewTabFragment;
import app.pdp.review.ReviewTabMembers;
import app.pet.ui.PetDetailFragment;
import app.product.ProductDetailFragment;
import app.product.ProductDetailInjector;
import app.referfriend.ReferFriendFragment;
import app.telvovik.TelvoVikFragment;
import app.ui.RatePromptController;
import app.ui.RatePromptFactory;
import auth.session.SessionManager;
import auth.session.SessionManagerFactory;
import calvazo.categoryfilter.CategoryFilterFragment;
import calvazo.categoryfilter.CategoryFilterFragmentMembers;
import cytevik.CyteVikFragment;
import cytevik.FieldSetters;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dalsarex.CategoriesFragment;
import de.belvevel.lib.BelvevelApp;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.base.BaseWebActivityInjector;
import de.belvevel.lib.presentation.campaign.CampaignManagerActivity;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.cytevik.CyteVikActivity;
import de.belvevel.lib.presentation.cytevik.confirmation.CyteVikConfirmationActivity;
import de.belvevel.lib.presentation.dalsarex.levelthree.LevelThreeActivity;
import de.belvevel.lib.presentation.dalsarex.leveltwo.LevelTwoActivity;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.home.HomeFragmentSetter;
import de.belvevel.lib.presentation.home.onetrust.ConsentDescriptionActivity;
import de.belvevel.lib.presentation.home.onetrust.ConsentManagementActivity;
import de.belvevel.lib.presentation.home.onetrust.ConsentPreferenceActivity;
import de.belvevel.lib.presentation.home.onetrust.CookieDescriptionActivity;
import de.belvevel.lib.presentation.home.referfriend.ReferFriendActivity;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.login.SSOLoginFragment;
import de.belvevel.lib.presentation.magazine.categories.MagazineCategoriesActivity;
import de.belvevel.lib.presentation.magazine.subcategories.SoldaTraActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.pdp.tabs.description.DescriptionFragment;
import de.belvevel.lib.presentation.pdp.tabs.description.DescriptionFragmentInjector;
import de.belvevel.lib.presentation.pdp.tabs.description.DescriptionWebActivity;
import de.belvevel.lib.presentation.pdp.tabs.detail.DetailFragment;
import de.belvevel.lib.presentation.pdp.tabs.detail.DetailFragmentInjector;
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileActivity;
import de.belvevel.lib.presentation.petprofile.petdetail.PetDetailActivity;
import de.belvevel.lib.presentation.profile.ProfileActivity;
import de.belvevel.lib.presentation.reorder.ReorderVariantActivity;
import de.belvevel.lib.presentation.reorder.ReorderVariantEmptyActivity;
import de.belvevel.lib.presentation.search.categoryfilter.CalvazoCategoryFilterActivity;
import de.belvevel.lib.presentation.search.dynamicfilter.CalvazoDynamicFilterActivity;
import de.belvevel.lib.presentation.search.reviews.CalvazoReviewFilterActivity;
import de.belvevel.lib.presentation.search.searchfilter.CalvazoFilterActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.belvevel.lib.presentation.settings.SettingsActivity;
import de.belvevel.lib.presentation.telvovik.TelvoVikActivity;
import de.belvevel.lib.presentation.web.ZappVideoWebview;
import de.belvevel.lib.presentation.wishlist.SavedProductsFragment;
import de.belvevel.lib.presentation.wishlist.WishListActivity;
import de.belvevel.lib.presentation.wishlist.WishListActivityAccessor;
import de.belvevel.lib.presentation.wishlist.WishListFragmentInjector;
import feedback.CyteVikConfirmationFragment;
import levelthree.LevelThreeFragment;
import search.SearchRepository;
import search.SearchResultFragment;
import search.home.SearchHomeFragment;
import de.belvevel.lib.ui.DeepLinkingActivity;
import de.belvevel.lib.ui.DomainPickerActivity;
import de.belvevel.lib.ui.SplashActivity;

/**
 * The hand-written component. Application-wide objects (preferences, country store, context config,
 * user settings, session) are created once, on first use; the others are created anew for each
 * injected screen. Activities are injected through the application's activity injector, fragments
 * through the injector their host activity hands out (InjectorActivity), each by its exact class.
 */
public final class AppComponentImpl implements AppComponent {

    /**
     * Handed to the factories that need the application as a Context. InstanceFactory returns the
     * same application object on every get.
     */
    private final Provider<Context> contextProvider;
    /**
     * Cached, so getDefaultSharedPreferences runs at most once per component, on the first get.
     */
    private final Provider<SharedPreferences> sharedPreferencesProvider;
    private final Provider<CountryStore> countryStoreProvider;
    private final Provider<ContextConfigController> contextConfigControllerProvider;
    private final Provider<UserSettings> userSettingsProvider;
    private final Provider<SessionManager> sessionManagerProvider;
    /**
     * Not wrapped in singleton, so each get goes straight to the get of the FeatureFlagsFactory
     * object. Whether callers share one object depends on that factory.
     */
    private final Provider<FeatureFlags> featureFlagsProvider;
    private final Provider<RatePromptController> ratePromptControllerProvider;
    /**
     * Bound to the object that BarcodeScanHandlerFactory.getInstance() returned when the component
     * was built. Each get calls that object's get.
     */
    private final Provider<BarcodeScanHandler> barcodeScanHandlerProvider;
    /**
     * Not cached: every get constructs a new SearchRepository, so each injected screen that asks
     * for one receives its own.
     */
    private final Provider<SearchRepository> searchRepositoryProvider;
    private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;
    /**
     * One dispatcher for all fragments. Every InjectorActivity receives this same object, so all
     * of them look fragments up in one map.
     */
    private final Provider<DispatchingAndroidInjector<Object>> fragmentInjectorProvider;

    /**
     * Field order matters here. Most providers use providers assigned above them, either as
     * factory arguments evaluated now or as fields read later inside lambdas, and Java rejects
     * reading a blank final field before it is assigned. Apart from the factory objects made by
     * the create and getInstance calls, nothing is built here; each provider does its work on its
     * first get.
     */
    private AppComponentImpl(final Application application) {
        contextProvider = InstanceFactory.<Context>create(application);
        // The lambda captures the application. DoubleCheck runs it once and caches the result.
        sharedPreferencesProvider = singleton(() -> PreferenceManager.getDefaultSharedPreferences(application));
        // The factory is created now with the two providers. The method reference makes the
        // factory's get the body that singleton wraps, so a CountryStore is made only on first use
        // and then reused.
        countryStoreProvider = singleton(CountryStoreFactory.create(contextProvider, sharedPreferencesProvider)::get);
        // Reads countryStoreProvider at its first get, so creating the controller also creates the
        // country store if nothing has done so yet.
        contextConfigControllerProvider = singleton(
                () -> new ContextConfigController(application, countryStoreProvider.get()));
        // The factory receives providers rather than values, so it pulls the controller and the
        // country store only when user settings are first requested.
        userSettingsProvider = singleton(UserSettingsFactory.create(contextProvider,
                contextConfigControllerProvider, countryStoreProvider)::get);
        // Same pattern as above: the factory keeps the three providers, and the singleton wrapper
        // ensures there is one session manager per component.
        sessionManagerProvider = singleton(SessionManagerFactory.create(countryStoreProvider,
                sharedPreferencesProvider, contextConfigControllerProvider)::get);
        featureFlagsProvider = FeatureFlagsFactory.create(contextProvider)::get;
        // Not wrapped in singleton: every injection that asks for the rate prompt controller calls
        // the get of the RatePromptFactory object again.
        ratePromptControllerProvider = RatePromptFactory.create(sharedPreferencesProvider,
                contextConfigControllerProvider, countryStoreProvider)::get;
        // getInstance runs once, during construction. Only its get runs on each request.
        barcodeScanHandlerProvider = BarcodeScanHandlerFactory.getInstance()::get;
        // Builds a new repository on each get from the cached controller and country store. For
        // example, two screens receive two different repositories, but both hold the same
        // controller and the same country store.
        searchRepositoryProvider = () -> new SearchRepository(application, contextConfigControllerProvider.get(),
                countryStoreProvider.get());
        // The activity map is built lazily: activityInjectorFactories runs on the first get, which
        // injectDaggerApplication triggers. The second, string-keyed map is empty, so only classes
        // listed in the class map are known.
        activityInjectorProvider = singleton(() -> DispatchingAndroidInjector_Factory.newInstance(
                activityInjectorFactories(), Collections.emptyMap()));
        // Built once, lazily. The fragment map is assembled on the first activity injection that
        // reaches injectInjectorActivity, not when the application is injected.
        fragmentInjectorProvider = singleton(() -> DispatchingAndroidInjector_Factory.newInstance(
                fragmentInjectorFactories(), Collections.emptyMap()));
    }

    /**
     * Entry point for creating the component. Callers pass the application to the builder and call
     * build; inject comes after that.
     */
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * DoubleCheck.provider wraps the given provider so that its get runs once and later calls
     * return the cached result. It locks, so concurrent first calls still yield one object.
     */
    private static <T> Provider<T> singleton(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    /**
     * Hands out one injector per class: DispatchingAndroidInjector looks the instance's exact class up.
     */
    private static <T> javax.inject.Provider<AndroidInjector.Factory<?>> injectorFactory(
            final AndroidInjector<T> membersInjector) {
        // The factory ignores the instance it is given and returns the same injector every time.
        // No per-instance state is kept, which fits because each inject method reads only the
        // component's providers.
        final AndroidInjector.Factory<T> factory = instance -> membersInjector;
        // Wraps the factory in a javax.inject.Provider, the value type that
        // DispatchingAndroidInjector's maps expect. Each get returns the one factory.
        return () -> factory;
    }

    /**
     * The only entry point from outside. The BelvevelApp is passed on as a DaggerApplication to
     * receive its injectors.
     */
    @Override
    public void inject(BelvevelApp app) {
        // Must run before any activity starts its own injection, because activities obtain their
        // injector from the application.
        injectDaggerApplication(app);
    }

    private void injectDaggerApplication(DaggerApplication instance) {
        // On the first inject this creates the activity dispatcher and its class map. Later
        // injects on the same component receive the same dispatcher.
        DaggerApplicationMembers.setActivityInjector(instance, activityInjectorProvider.get());
        // Both maps are empty, so no broadcast receiver class is registered, and asking this
        // injector to inject any receiver throws.
        DaggerApplicationMembers.setReceiverInjector(instance,
                DispatchingAndroidInjector_Factory.<BroadcastReceiver>newInstance(Collections.emptyMap(), Collections.emptyMap()));
        DaggerApplicationMembers.setProviderInjector(instance,
                DispatchingAndroidInjector_Factory.<ContentProvider>newInstance(Collections.emptyMap(), Collections.emptyMap()));
        // Covers framework android.app.Fragment classes, and none are registered. The fragments
        // listed in fragmentInjectorFactories are reached through the activities' injector
        // instead.
        DaggerApplicationMembers.setFragmentInjector(instance,
                DispatchingAndroidInjector_Factory.<android.app.Fragment>newInstance(Collections.emptyMap(), Collections.emptyMap()));
        // Only PushMessagingService is registered. A new service dispatcher and its map are built
        // each time this method runs, unlike the cached activity dispatcher.
        DaggerApplicationMembers.setServiceInjector(instance,
                DispatchingAndroidInjector_Factory.<android.app.Service>newInstance(Collections.singletonMap(
                        PushMessagingService.class, injectorFactory(this::injectPushMessagingService)), Collections.emptyMap()));
        DaggerApplicationMembers.disableInjection(instance);
    }

    /**
     * Maps each activity class to the method that fills its members. Lookup uses the instance's
     * exact class, so a subclass of a listed class needs its own entry, and a class put twice
     * keeps only the later injector. Each class must be assignable to the parameter type of its
     * method: the wildcard map types let any pairing compile, and a wrong one fails with a cast
     * error only when that activity is injected.
     */
    private Map<Class<?>, javax.inject.Provider<AndroidInjector.Factory<?>>> activityInjectorFactories() {
        Map<Class<?>, javax.inject.Provider<AndroidInjector.Factory<?>>> factories = new LinkedHashMap<>();
        // HomeActivity is the only activity given the dialog-activity members on top of the base
        // ones, and it also receives a search repository.
        factories.put(HomeActivity.class, injectorFactory(this::injectHomeActivity));
        factories.put(BaseWebActivity.class, injectorFactory(this::injectBaseWebActivity));
        // ProfileActivity and DescriptionWebActivity reuse the web-activity method, so they
        // receive exactly the BaseWebActivity members and nothing of their own.
        factories.put(ProfileActivity.class, injectorFactory(this::injectBaseWebActivity));
        factories.put(DescriptionWebActivity.class, injectorFactory(this::injectBaseWebActivity));
        // Many classes share injectBaseActivity. Each of them receives only the fragment injector
        // and the three members set there, whatever else the class declares.
        factories.put(ProductDetailActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(ConsentDescriptionActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(ConsentManagementActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(ConsentPreferenceActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(CookieDescriptionActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(CalvazoCategoryFilterActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(CalvazoDynamicFilterActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(CalvazoReviewFilterActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(CalvazoFilterActivity.class, injectorFactory(this::injectBaseActivity));
        // Search home receives the barcode scan handler after the base members.
        factories.put(SearchHomeActivity.class, injectorFactory(this::injectSearchHomeActivity));
        factories.put(CalvazoResultActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(WishListActivity.class, injectorFactory(this::injectWishListActivity));
        factories.put(CampaignManagerActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(LevelThreeActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(LevelTwoActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(SSOLoginActivity.class, injectorFactory(this::injectSSOLoginActivity));
        factories.put(MagazineCategoriesActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(SoldaTraActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(TelvoVikActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(ReferFriendActivity.class, injectorFactory(this::injectReferFriendActivity));
        factories.put(CyteVikActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(CyteVikConfirmationActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(SettingsActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(CreatePetProfileActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(PetDetailActivity.class, injectorFactory(this::injectBaseActivity));
        // The reorder variant activity receives the session manager, while the empty variant below
        // gets only the base members.
        factories.put(ReorderVariantActivity.class, injectorFactory(this::injectReorderVariantActivity));
        factories.put(ReorderVariantEmptyActivity.class, injectorFactory(this::injectBaseActivity));
        factories.put(ZappVideoWebview.class, injectorFactory(this::injectBaseActivity));
        factories.put(CartOverviewActivity.class, injectorFactory(this::injectCartOverviewActivity));
        // The last three entries get the fragment injector and a few directly assigned fields, and
        // they skip the BaseActivity members.
        factories.put(SplashActivity.class, injectorFactory(this::injectSplashActivity));
        factories.put(DomainPickerActivity.class, injectorFactory(this::injectDomainPickerActivity));
        factories.put(DeepLinkingActivity.class, injectorFactory(this::injectDeepLinkingActivity));
        return factories;
    }

    /**
     * Maps each fragment or dialog class to its method. None of these methods calls a shared base
     * method, so every member a fragment needs is set in its own method. The LinkedHashMap keeps
     * insertion order, but lookup is by key, so the order of puts does not change which method
     * runs.
     */
    private Map<Class<?>, javax.inject.Provider<AndroidInjector.Factory<?>>> fragmentInjectorFactories() {
        Map<Class<?>, javax.inject.Provider<AndroidInjector.Factory<?>>> factories = new LinkedHashMap<>();
        factories.put(BelvaVexFragment.class, injectorFactory(this::injectBelvaVexFragment));
        factories.put(CampaignFragment.class, injectorFactory(this::injectCampaignFragment));
        factories.put(CartOverviewFragment.class, injectorFactory(this::injectCartOverviewFragment));
        factories.put(ReorderEmptyFragment.class, injectorFactory(this::injectReorderEmptyFragment));
        factories.put(ReorderVariantFragment.class, injectorFactory(this::injectReorderVariantFragment));
        factories.put(CalvazoAutoSuggestFragment.class, injectorFactory(this::injectCalvazoAutoSuggestFragment));
        factories.put(DynamicFilterFragment.class, injectorFactory(this::injectDynamicFilterFragment));
        // The two classes named FilterFragment come from different packages, so they are separate
        // keys, each with its own method. Their fully qualified names keep them apart.
        factories.put(app.filters.ui.FilterFragment.class, injectorFactory(this::injectFilterFragment));
        factories.put(calvazo.filter.FilterFragment.class, injectorFactory(this::injectCalvazoFilterFragment));
        factories.put(NativeHomeFragment.class, injectorFactory(this::injectNativeHomeFragment));
        factories.put(AustrianShopDialog.class, injectorFactory(this::injectAustrianShopDialog));
        factories.put(LanguageDialog.class, injectorFactory(this::injectLanguageDialog));
        factories.put(PnsPermissionDialog.class, injectorFactory(this::injectPnsPermissionDialog));
        factories.put(ReviewTabFragment.class, injectorFactory(this::injectReviewTabFragment));
        factories.put(PetDetailFragment.class, injectorFactory(this::injectPetDetailFragment));
        factories.put(ProductDetailFragment.class, injectorFactory(this::injectProductDetailFragment));
        factories.put(ReferFriendFragment.class, injectorFactory(this::injectReferFriendFragment));
        factories.put(TelvoVikFragment.class, injectorFactory(this::injectTelvoVikFragment));
        factories.put(CategoryFilterFragment.class, injectorFactory(this::injectCategoryFilterFragment));
        factories.put(CategoriesFragment.class, injectorFactory(this::injectCategoriesFragment));
        factories.put(DescriptionFragment.class, injectorFactory(this::injectDescriptionFragment));
        factories.put(DetailFragment.class, injectorFactory(this::injectDetailFragment));
        factories.put(SavedProductsFragment.class, injectorFactory(this::injectSavedProductsFragment));
        factories.put(CyteVikConfirmationFragment.class, injectorFactory(this::injectCyteVikConfirmationFragment));
        factories.put(CyteVikFragment.class, injectorFactory(this::injectCyteVikFragment));
        factories.put(LevelThreeFragment.class, injectorFactory(this::injectLevelThreeFragment));
        factories.put(SearchResultFragment.class, injectorFactory(this::injectSearchResultFragment));
        factories.put(SearchHomeFragment.class, injectorFactory(this::injectSearchHomeFragment));
        factories.put(SSOLoginFragment.class, injectorFactory(this::injectSSOLoginFragment));
        // The last three keys are written fully qualified and follow the same exact-class rule as
        // the rest.
        factories.put(magazinecategories.CategoryFragment.class, injectorFactory(this::injectMagazineCategoryFragment));
        factories.put(app.petprofile2.CreatePetProfileFragment.class, injectorFactory(this::injectCreatePetProfileFragment));
        factories.put(app.petprofile.PetHomeFragment.class, injectorFactory(this::injectPetHomeFragment));
        return factories;
    }

    // Activities

    private void injectInjectorActivity(InjectorActivity instance) {
        // Every activity shares the one fragment dispatcher, so a fragment attached to any of them
        // is looked up in fragmentInjectorFactories.
        instance.androidInjector = fragmentInjectorProvider.get();
    }

    /**
     * Sets the fragment injector first, then three members. The singleton gets create the
     * controller and the country store on the first activity injected. featureFlagsProvider is
     * uncached, so each activity gets whatever FeatureFlagsFactory's get returns.
     */
    private void injectBaseActivity(BaseActivity instance) {
        injectInjectorActivity(instance);
        DetailTabPresenterInjector.setProductsHandler(instance, contextConfigControllerProvider.get());
        DetailTabPresenterInjector.setTracker(instance, countryStoreProvider.get());
        instance.setRemoteConfig(featureFlagsProvider.get());
    }

    /**
     * Builds on injectBaseActivity, so a dialog activity receives the base members first and then
     * four more.
     */
    private void injectBaseDialogActivity(BaseDialogActivity instance) {
        injectBaseActivity(instance);
        BaseActivityInjector.setContextStore(instance, userSettingsProvider.get());
        BaseActivityInjector.setUserSettings(instance, featureFlagsProvider.get());
        BaseActivityInjector.setSession(instance, sessionManagerProvider.get());
        BaseActivityInjector.setPreferences(instance, sharedPreferencesProvider.get());
    }

    /**
     * Chains through the base and dialog methods, then adds the search repository, a new one for
     * each HomeActivity instance.
     */
    private void injectHomeActivity(HomeActivity instance) {
        injectBaseDialogActivity(instance);
        HomeFragmentSetter.setHomeFragment(instance, searchRepositoryProvider.get());
    }

    /**
     * Web activities receive the base members and then four of their own.
     * ratePromptControllerProvider is not cached, so each call asks RatePromptFactory again.
     */
    private void injectBaseWebActivity(BaseWebActivity instance) {
        injectBaseActivity(instance);
        BaseWebActivityInjector.setAppFinishTracker(instance, ratePromptControllerProvider.get());
        BaseWebActivityInjector.setAppStateHelper(instance, featureFlagsProvider.get());
        BaseWebActivityInjector.setUserSession(instance, sessionManagerProvider.get());
        BaseWebActivityInjector.setPreferences(instance, sharedPreferencesProvider.get());
    }

    private void injectSearchHomeActivity(SearchHomeActivity instance) {
        injectBaseActivity(instance);
        // The handler comes from the object bound at construction, so its reuse depends on that
        // object's get.
        instance.setBarcodeUtil(barcodeScanHandlerProvider.get());
    }

    private void injectWishListActivity(WishListActivity instance) {
        injectBaseActivity(instance);
        // Adds only the session manager, the same cached object that every other screen receives.
        WishListActivityAccessor.setSavedProductsTracker(instance, sessionManagerProvider.get());
    }

    /**
     * Login receives the shared session manager and the component's single SharedPreferences after
     * the base members.
     */
    private void injectSSOLoginActivity(SSOLoginActivity instance) {
        injectBaseActivity(instance);
        instance.setSessionController(sessionManagerProvider.get());
        instance.setSharedPreferences(sharedPreferencesProvider.get());
    }

    /**
     * After the base members, this activity receives the component's single session manager.
     */
    private void injectReferFriendActivity(ReferFriendActivity instance) {
        injectBaseActivity(instance);
        instance.setSessionController(sessionManagerProvider.get());
    }

    /**
     * Same as the refer-friend activity: base members, then the shared session manager.
     */
    private void injectReorderVariantActivity(ReorderVariantActivity instance) {
        injectBaseActivity(instance);
        instance.setSessionController(sessionManagerProvider.get());
    }

    /**
     * The shared session manager goes in through the CartOverviewMembers helper rather than a
     * setter on the activity.
     */
    private void injectCartOverviewActivity(CartOverviewActivity instance) {
        injectBaseActivity(instance);
        CartOverviewMembers.setPresenter(instance, sessionManagerProvider.get());
    }

    /**
     * The splash screen skips injectBaseActivity, so it receives no feature flags or other base
     * members, though it still gets the fragment injector. Its fields are assigned directly, so
     * they must stay visible to this class.
     */
    private void injectSplashActivity(SplashActivity instance) {
        injectInjectorActivity(instance);
        instance.contextConfigController = contextConfigControllerProvider.get();
        instance.countryUtil = countryStoreProvider.get();
    }

    /**
     * The domain picker gets only the fragment injector and the cached country store.
     */
    private void injectDomainPickerActivity(DomainPickerActivity instance) {
        injectInjectorActivity(instance);
        instance.countryUtil = countryStoreProvider.get();
    }

    /**
     * The deep-linking activity gets only the fragment injector and the cached controller.
     */
    private void injectDeepLinkingActivity(DeepLinkingActivity instance) {
        injectInjectorActivity(instance);
        instance.contextConfigController = contextConfigControllerProvider.get();
    }

    /**
     * Reached through the service injector set in injectDaggerApplication, not through the
     * activity map. It gets the same cached controller and country store as the activities.
     */
    private void injectPushMessagingService(PushMessagingService instance) {
        instance.contextConfigController = contextConfigControllerProvider.get();
        instance.countryStore = countryStoreProvider.get();
    }

    // Fragments and dialogs

    private void injectBelvaVexFragment(BelvaVexFragment instance) {
        // This fragment needs only the cached controller, set through its injector helper.
        BelvaVexInjector.injectConfigProvider(instance, contextConfigControllerProvider.get());
    }

    /**
     * Receives the cached controller and country store through its own setters.
     */
    private void injectCampaignFragment(CampaignFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
    }

    /**
     * Six members, each from one of six different providers. Context, rate prompt, barcode and
     * search are left out.
     */
    private void injectCartOverviewFragment(CartOverviewFragment instance) {
        ProductFragmentMembers.setTracker(instance, contextConfigControllerProvider.get());
        ProductFragmentMembers.setConfigProvider(instance, countryStoreProvider.get());
        ProductFragmentMembers.setStockLoader(instance, userSettingsProvider.get());
        ProductFragmentMembers.setFeatureFlags(instance, featureFlagsProvider.get());
        ProductFragmentMembers.setCartService(instance, sessionManagerProvider.get());
        ProductFragmentMembers.setPreferences(instance, sharedPreferencesProvider.get());
    }

    /**
     * Receives only the controller.
     */
    private void injectReorderEmptyFragment(ReorderEmptyFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
    }

    /**
     * Four members. The feature flags come from an uncached get, while the other three are the
     * component-wide objects.
     */
    private void injectReorderVariantFragment(ReorderVariantFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setSessionController(sessionManagerProvider.get());
        instance.setRemoteConfig(featureFlagsProvider.get());
    }

    /**
     * Receives its own SearchRepository, because searchRepositoryProvider builds a new one per
     * get. For example, this fragment and a SearchResultFragment on the same screen hold two
     * different repositories that share one controller and one country store.
     */
    private void injectCalvazoAutoSuggestFragment(CalvazoAutoSuggestFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setCustomerSettingsController(userSettingsProvider.get());
        instance.setCalvazoSearchResultManager(searchRepositoryProvider.get());
    }

    /**
     * The result manager is set through the members helper before the two setters. It is a new
     * repository, not the one the host activity may hold.
     */
    private void injectDynamicFilterFragment(DynamicFilterFragment instance) {
        DynamicFilterFragmentMembers.setResultManager(instance, searchRepositoryProvider.get());
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
    }

    /**
     * All three members go in through FilterFragmentMembers. The repository is again new for this
     * fragment.
     */
    private void injectFilterFragment(app.filters.ui.FilterFragment instance) {
        FilterFragmentMembers.setResultManager(instance, searchRepositoryProvider.get());
        FilterFragmentMembers.setContextConfigController(instance, contextConfigControllerProvider.get());
        FilterFragmentMembers.setCountryUtil(instance, countryStoreProvider.get());
    }

    /**
     * Uses the helper from the fragment's own package for the result manager and the fragment's
     * setters for the other two.
     */
    private void injectCalvazoFilterFragment(calvazo.filter.FilterFragment instance) {
        calvazo.filter.FilterFragmentMembers.setResultManager(instance, searchRepositoryProvider.get());
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
    }

    /**
     * Receives the controller and the shared session manager.
     */
    private void injectPetHomeFragment(app.petprofile.PetHomeFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setSessionController(sessionManagerProvider.get());
    }

    /**
     * Sets six members. SharedPreferences and the session manager are the component-wide cached
     * objects, while the feature flags come from an uncached get.
     */
    private void injectNativeHomeFragment(NativeHomeFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setSessionController(sessionManagerProvider.get());
        instance.setCustomerSettingsController(userSettingsProvider.get());
        instance.setSharedPreferences(sharedPreferencesProvider.get());
        instance.setRemoteConfig(featureFlagsProvider.get());
    }

    /**
     * The dialog receives only the country store.
     */
    private void injectAustrianShopDialog(AustrianShopDialog instance) {
        ProductInjector.setArticleTracker(instance, countryStoreProvider.get());
    }

    /**
     * The dialog receives only the country store, through its own injector helper.
     */
    private void injectLanguageDialog(LanguageDialog instance) {
        LanguageDialogInjector.setTracker(instance, countryStoreProvider.get());
    }

    /**
     * The permission dialog receives the controller and the country store.
     */
    private void injectPnsPermissionDialog(PnsPermissionDialog instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
    }

    /**
     * Three members through the static helper; no session or preferences are set.
     */
    private void injectReviewTabFragment(ReviewTabFragment instance) {
        ReviewTabMembers.setTracker(instance, contextConfigControllerProvider.get());
        ReviewTabMembers.setConfigProvider(instance, countryStoreProvider.get());
        ReviewTabMembers.setFeatureFlags(instance, featureFlagsProvider.get());
    }

    /**
     * Five members, all from cached providers, so they are the same objects that the host activity
     * received.
     */
    private void injectPetDetailFragment(PetDetailFragment instance) {
        instance.setSessionController(sessionManagerProvider.get());
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setCustomerSettingsController(userSettingsProvider.get());
        instance.setSharedPreferences(sharedPreferencesProvider.get());
    }

    /**
     * Six members through ProductDetailInjector, one from each of six providers.
     */
    private void injectProductDetailFragment(ProductDetailFragment instance) {
        ProductDetailInjector.setAppConfig(instance, contextConfigControllerProvider.get());
        ProductDetailInjector.setServiceLocator(instance, countryStoreProvider.get());
        ProductDetailInjector.setServices(instance, userSettingsProvider.get());
        ProductDetailInjector.setDataProvider(instance, featureFlagsProvider.get());
        ProductDetailInjector.setUserSession(instance, sessionManagerProvider.get());
        ProductDetailInjector.setPreferences(instance, sharedPreferencesProvider.get());
    }

    /**
     * Country store, controller and session manager, all cached.
     */
    private void injectReferFriendFragment(ReferFriendFragment instance) {
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setSessionController(sessionManagerProvider.get());
    }

    /**
     * Receives only the controller.
     */
    private void injectTelvoVikFragment(TelvoVikFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
    }

    /**
     * Same pattern as the other filter fragments: a new repository, then the controller and the
     * country store.
     */
    private void injectCategoryFilterFragment(CategoryFilterFragment instance) {
        CategoryFilterFragmentMembers.setResultManager(instance, searchRepositoryProvider.get());
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
    }

    /**
     * Receives the controller and the country store.
     */
    private void injectCategoriesFragment(CategoriesFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
    }

    /**
     * Only the context config controller is passed.
     */
    private void injectDescriptionFragment(DescriptionFragment instance) {
        DescriptionFragmentInjector.setContextProvider(instance, contextConfigControllerProvider.get());
    }

    /**
     * Six members through DetailFragmentInjector, each taken from a different provider.
     */
    private void injectDetailFragment(DetailFragment instance) {
        DetailFragmentInjector.setContextProvider(instance, contextConfigControllerProvider.get());
        DetailFragmentInjector.setCartService(instance, countryStoreProvider.get());
        DetailFragmentInjector.setUserSession(instance, userSettingsProvider.get());
        DetailFragmentInjector.setProductRepository(instance, featureFlagsProvider.get());
        DetailFragmentInjector.setTrackingSettings(instance, sessionManagerProvider.get());
        DetailFragmentInjector.setPreferences(instance, sharedPreferencesProvider.get());
    }

    /**
     * Six members through WishListFragmentInjector, using the same six providers as the detail
     * fragment.
     */
    private void injectSavedProductsFragment(SavedProductsFragment instance) {
        WishListFragmentInjector.setContextConfigProvider(instance, contextConfigControllerProvider.get());
        WishListFragmentInjector.setClientInfo(instance, countryStoreProvider.get());
        WishListFragmentInjector.setWishListManager(instance, userSettingsProvider.get());
        WishListFragmentInjector.setTrackingHelper(instance, featureFlagsProvider.get());
        WishListFragmentInjector.setUserSession(instance, sessionManagerProvider.get());
        WishListFragmentInjector.setPreferences(instance, sharedPreferencesProvider.get());
    }

    /**
     * Receives only the controller.
     */
    private void injectCyteVikConfirmationFragment(CyteVikConfirmationFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
    }

    /**
     * The two FieldSetters calls take the controller and the country store, in that order.
     */
    private void injectCyteVikFragment(CyteVikFragment instance) {
        FieldSetters.setFirstTarget(instance, contextConfigControllerProvider.get());
        FieldSetters.setSecondTarget(instance, countryStoreProvider.get());
    }

    /**
     * Two cached members and one uncached feature-flags object.
     */
    private void injectLevelThreeFragment(LevelThreeFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setRemoteConfig(featureFlagsProvider.get());
    }

    /**
     * Seven members, tied with SearchHomeFragment for the most of any fragment method, including a
     * new SearchRepository.
     */
    private void injectSearchResultFragment(SearchResultFragment instance) {
        instance.setCustomerSettingsController(userSettingsProvider.get());
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCalvazoSearchResultManager(searchRepositoryProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setSessionController(sessionManagerProvider.get());
        instance.setSharedPreferences(sharedPreferencesProvider.get());
        instance.setRemoteConfig(featureFlagsProvider.get());
    }

    /**
     * Also seven members. Its result manager is a new SearchRepository, separate from the ones
     * that HomeActivity or SearchResultFragment received.
     */
    private void injectSearchHomeFragment(SearchHomeFragment instance) {
        instance.setCustomerSettingsController(userSettingsProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setRemoteConfig(featureFlagsProvider.get());
        instance.setSessionController(sessionManagerProvider.get());
        instance.setSharedPreferences(sharedPreferencesProvider.get());
        instance.setResultManager(searchRepositoryProvider.get());
    }

    /**
     * Needs only the session manager, the same one the login activity receives.
     */
    private void injectSSOLoginFragment(SSOLoginFragment instance) {
        instance.setSessionController(sessionManagerProvider.get());
    }

    /**
     * Receives the controller and the country store.
     */
    private void injectMagazineCategoryFragment(magazinecategories.CategoryFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
        instance.setCountryUtil(countryStoreProvider.get());
    }

    /**
     * Receives only the controller.
     */
    private void injectCreatePetProfileFragment(app.petprofile2.CreatePetProfileFragment instance) {
        instance.setContextConfigController(contextConfigControllerProvider.get());
    }

    /**
     * Collects the application and checks it before building. build can run more than once, and
     * each run makes a separate component whose cached objects are not shared with any other.
     */
    private static final class Builder implements AppComponent.Builder {
        private Application application;

        @Override
        public Builder application(Application application) {
            // Throws NullPointerException on null, so a null application is rejected when it is
            // set and build never receives one.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            // Throws IllegalStateException if application was never called before build.
            Preconditions.checkBuilderRequirement(application, Application.class);
            // A new component on each build. Its providers start empty, so the first gets on it
            // create its own singletons.
            return new AppComponentImpl(application);
        }
    }
}
