/*
 * Builds and drives the navigation drawer. The constructor calls buildMenu, which assembles every
 * possible entry once into items, and setupDrawer later filters that list through isItemVisible
 * and hands it to a NavigationDrawer together with a profile header. Taps on items and social
 * icons reach the MenuListener as string resource ids, and drawer items also close the drawer and
 * send a MobileCore action built from the item's analytics name. refreshBadges swaps item icons
 * according to SharedPreferences flags and then rebuilds the whole drawer. setupDrawer must run
 * before any method that touches drawer or drawerHeader, since both stay null until then.
 */
package de.belvevel.lib.ui.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import badge.BadgeState;

import app.injection3.BaseActivity;

import com.adobe.marketing.mobile.MobileCore;

import core.AppFeatures;
import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.ProgressDialogs;
import app.core.UserSettings;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.Social;

import draweritems.DrawerBaseItem;
import draweritems.DrawerDividerItem;
import draweritems.DrawerFooterItem;
import draweritems.DrawerHeaderProfile;
import draweritems.DrawerSelectableItem;
import draweritems.DrawerViewItem;
import draweritems.ReorderVariantPresenter;

import drawerinterfaces.DrawerHeaderItem;
import drawerinterfaces.DrawerItem;

import drawertext.ArticleItem;

import java.util.ArrayList;
import java.util.List;

import navdrawer.DrawerHeader;
import navdrawer.DrawerHeaderBuilder;
import navdrawer.NavigationDrawer;
import navdrawer.NavigationDrawerBuilder;

import app.imageurl.ProductSummary;

public class SideMenuPresenter implements NavigationDrawer.ItemListener, NavigationDrawer.DrawerListener {

  /**
   * Null until setupDrawer; each refreshBadges call replaces it with a freshly built drawer.
   */
  protected NavigationDrawer drawer;
  protected DrawerHeader drawerHeader;
  /**
   * Shown only when config has a shop-categories API.
   */
  private TrackedMenuItem dalsaRexItem;

  /**
   * Together with isDefaultMarket, decides in buildMenu whether the in-app feedback entry is added
   * at all.
   */
  protected FeatureFlags feedbackChecker;

  /**
   * onMenuItemSelected receives a string resource id, the item's title or the social link's
   * description, not a MenuId value.
   */
  public interface MenuListener {
    /**
     * Called when a menu item or a social link was selected
     */
    boolean onMenuItemSelected(int id);

    /**
     * Called when the user navigates pressing the top bar icon
     */
    void onBackPressed();

    /**
     * Called when the drawer header was clicked
     */
    void onHeaderClicked();
  }

  /**
   * These values serve as drawer item identifiers and as the targets of badge updates and the
   * logout lookup.
   */
  public enum MenuId {
    HOME_ID(100),
    WISH_LIST_ID(103),
    SEARCH_ID(104),
    ACCOUNT_ID(105),
    REWARDS_PROGRAM_ID(106),
    CONTACT_ID(107),
    SHOP_CHANGE_ID(108),
    CUSTOMER_SERVICE_ID(109),
    LOGOUT_ID(110),
    INSTAGRAM_ID(111),
    FACEBOOK_ID(112),
    TWITTER_ID(113),
    YOUTUBE_ID(114),
    TELVOVIK_ID(116),
    SHOPPING_CATEGORIES_ID(117),
    RECOMMEND_THE_APP_ID(118),
    NEWSLETTER_ID(119),
    INVITATIONS(120),
    NOTIFICATIONS_PRIVACY_SETTINGS(121),
    IN_APP_FEEDBACK(122),
    IMPRINT(123);

    private final int id;

    MenuId(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }
  }

  private final BaseActivity activity;
  private final CountryStore sessionInfo;
  private String userName;
  private ContextConfig config;
  private final MenuListener listener;
  private UserSettings wishListStore;
  private SharedPreferences preferences;
  private final ProductSummary productSummary;

  /**
   * Full ordered menu, including entries that may be hidden; createVisibleItems filters it each
   * time the drawer is built.
   */
  private List<DrawerItem> items = new ArrayList<>();
  DrawerBaseItem logoutItem;
  private TrackedMenuItem wishListItem;
  private ReorderVariantPresenter servicesHeader;
  private TrackedMenuItem rewardsItem;
  private TrackedMenuItem telvoVikItem;
  private TrackedMenuItem newsletterItem;
  private TrackedMenuItem invitationsItem;
  private TrackedMenuItem settingsItem;
  DrawerBaseItem switchShopItem;

  ReorderVariantPresenter socialHeader;

  /**
   * Only prepares the items; nothing is shown until setupDrawer is called.
   */
  public SideMenuPresenter(BaseActivity activity,
                           MenuListener listener,
                           String userName,
                           CountryStore sessionInfo,
                           ContextConfig config,
                           FeatureFlags feedbackChecker,
                           UserSettings wishListStore,
                           SharedPreferences preferences) {
    this.activity = activity;
    this.listener = listener;
    this.userName = userName;
    this.sessionInfo = sessionInfo;
    this.config = config;
    this.wishListStore = wishListStore;
    this.preferences = preferences;

    this.productSummary = sessionInfo.getCurrentCountry();
    int currentShopFlag = productSummary.getCount();
    this.feedbackChecker = feedbackChecker;

    // Must run before the next line, which uses switchShopItem created here; the value from
    // getCount() then replaces the flag_de icon given in buildMenu.
    buildMenu();

    switchShopItem.withIcon(currentShopFlag);
  }

  /**
   * Each flag defaults to false when the key is absent, so the matching badge icon shows until the
   * key is stored as true.
   */
  private boolean wasBonusPointsOpened() {
    return preferences.getBoolean("BONUSPOINT_WAS_OPENED", false);
  }

  private boolean wasInvitationsOpened() {
    return preferences.getBoolean("INVITATIONS_WAS_OPENED", false);
  }

  private boolean wasNewsletterOpened() {
    return preferences.getBoolean("NEWSLETTER_WAS_OPENED", false);
  }

  private boolean wasWishListOpened() {
    return preferences.getBoolean("WISHLIST_WAS_OPENED", false);
  }

  /**
   * Drawer item that also keeps the name used in the click analytics action; title and icon are
   * resource ids and id is a MenuId value.
   */
  private class TrackedMenuItem extends DrawerBaseItem {
    private final String analyticsName;

    public TrackedMenuItem(int title, int icon, String analyticsName, long id) {
      this.analyticsName = analyticsName;
      withName(title);
      withIcon(icon);
      withIdentifier(id);
    }

    public String getAnalyticsName() {
      return analyticsName;
    }
  }

  /**
   * Skips null links. inflate with a root attaches the new view to container and returns the
   * container, so the icon is fetched as its last child; tapping it reports the description string
   * id to the listener.
   */
  private void addSocialLink(LinearLayout container, String link, @DrawableRes int icon, @StringRes int description) {
    if (link != null) {
      activity.getLayoutInflater().inflate(R.layout.view_social_item, container);
      ImageView image = (ImageView) container.getChildAt(container.getChildCount() - 1);
      image.setImageResource(icon);
      image.setContentDescription(activity.getString(description));
      image.setOnClickListener(view -> onSocialLinkClicked(description, view));
    }
  }

  /**
   * Builds a one-element list whose name falls back to the not-logged-in string when userName is
   * null; updateUserName uses its first element.
   */
  private ArrayList<DrawerHeaderItem> createHeaderItems() {
    ArrayList<DrawerHeaderItem> list = new ArrayList<>();

    final String defaultName = activity.getString(R.string.menu_header_user_not_logged_in);
    final String subtitle = userName != null ? userName : defaultName;

    list.add(
        new DrawerHeaderProfile()
            .withIdentifier(1337L)
            .withName(subtitle)
            .withIcon(activity.getResources().getDrawable(
                R.drawable.sidebar_header_icon))
    );

    return list;
  }

  /**
   * Additions appear in the drawer in this order. Entries kept in fields are the ones
   * isItemVisible or refreshBadges handle by identity; the anonymous entries fall through to the
   * default and are always visible.
   */
  private void buildMenu() {
    logoutItem = new TrackedMenuItem(
        R.string.menu_item_logout,
        R.drawable.logout,
        "logout",
        MenuId.LOGOUT_ID.getId());

    switchShopItem = new TrackedMenuItem(
        R.string.domain_picker_menu_item,
        R.drawable.flag_de,
        "switch_shop",
        MenuId.SHOP_CHANGE_ID.getId());

    rewardsItem = new TrackedMenuItem(
        R.string.menu_item_bonuspoints,
        R.drawable.plus_circle,
        "bonus_program",
        MenuId.REWARDS_PROGRAM_ID.getId()
    );

    invitationsItem = new TrackedMenuItem(
        R.string.menu_item_invitations,
        R.drawable.tellafriend,
        "invitations",
        MenuId.INVITATIONS.getId()
    );

    wishListItem = new TrackedMenuItem(
        R.string.menu_item_wish_list,
        R.drawable.heart,
        "saved_products",
        MenuId.WISH_LIST_ID.getId()
    );

    telvoVikItem = new TrackedMenuItem(
        R.string.menu_item_telvovik,
        R.drawable.tracking,
        "telvovik",
        MenuId.TELVOVIK_ID.getId()
    );

    newsletterItem = new TrackedMenuItem(
        R.string.menu_item_news_letter,
        R.drawable.newspaper,
        "newsletter",
        MenuId.NEWSLETTER_ID.getId()
    );

    settingsItem = new TrackedMenuItem(
        R.string.menu_item_notifications_and_privacy_settings,
        R.drawable.privacy,
        "settings",
        MenuId.NOTIFICATIONS_PRIVACY_SETTINGS.getId()
    );

    dalsaRexItem = new TrackedMenuItem(
        R.string.menu_item_shopping_categories,
        R.drawable.paw_2,
        "shopping_categories",
        MenuId.SHOPPING_CATEGORIES_ID.getId()
    );

    servicesHeader = new ReorderVariantPresenter()
        .withTitle(R.string.menu_category_header_services);

    socialHeader = new ReorderVariantPresenter()
        .withTitle(R.string.menu_category_header_social);

    items.add(
        new ReorderVariantPresenter()
            .withTitle(R.string.menu_category_header_shopping)
            .withDivider(false)
    );

    items.add(new TrackedMenuItem(
        R.string.menu_item_home,
        R.drawable.house,
        "home",
        MenuId.HOME_ID.getId()
    ));

    items.add(dalsaRexItem);
    items.add(wishListItem);
    items.add(servicesHeader);
    items.add(telvoVikItem);

    items.add(
        new ReorderVariantPresenter()
            .withTitle(R.string.menu_category_header_account));

    items.add(
        new TrackedMenuItem(
            R.string.menu_item_account,
            R.drawable.person,
            "account",
            MenuId.ACCOUNT_ID.getId()
        )
    );

    items.add(rewardsItem);
    items.add(newsletterItem);
    items.add(settingsItem);

    // Invitations needs this API at build time and also an invitations path, which isItemVisible
    // checks.
    if (config.getServices().getReferAFriendApi() != null)
      items.add(invitationsItem);

    items.add(logoutItem);

    items.add(
        new ReorderVariantPresenter()
            .withTitle(R.string.menu_category_header_misc));
    
    items.add(
        new TrackedMenuItem(
            R.string.menu_item_contact,
            R.drawable.quote,
            "contact",
            MenuId.CONTACT_ID.getId()
        )
    );

    items.add(
        new TrackedMenuItem(
            R.string.menu_item_service,
            R.drawable.info_circle,
            "consumer_information",
            MenuId.CUSTOMER_SERVICE_ID.getId()
        )
    );

    items.add(
        new TrackedMenuItem(
            R.string.menu_item_recommend_the_app,
            R.drawable.share_2,
            "recommend_the_app",
            MenuId.RECOMMEND_THE_APP_ID.getId()
        )
    );

    items.add(
        new TrackedMenuItem(
            R.string.menu_item_imprint,
            R.drawable.info_circle,
            "imprint_click",
            MenuId.IMPRINT.getId()
        )
    );

    if (isDefaultMarket() && feedbackChecker.isCyteVikEnabled()) {
      items.add(
          new TrackedMenuItem(
              R.string.menu_item_in_app_feedback,
              R.drawable.ic_feedback,
              "in_app_feedback",
              MenuId.IN_APP_FEEDBACK.getId()
          )
      );
    }

    // Checked once at build time so the divider is added only together with the switch-shop entry;
    // isItemVisible checks it again whenever the drawer is built.
    if (isItemVisible(switchShopItem)) {
      items.add(new DrawerDividerItem());
      items.add(switchShopItem);
    }

    items.add(socialHeader);

    // Social icons are inflated once, here. The header before them is hidden when hasSocialLinks
    // is false, but this view item itself always passes isItemVisible.
    items.add(new DrawerViewItem()
            .withDivider(true)
            .withView(createSocialLinks())
    );

    items.add(
        new DrawerFooterItem()
            .withTextColor(R.color.grey_400)
            .withText(activity.getString(R.string.app_name) + " v. 14.4.0")
    );
  }

  /**
   * True only for country ids 3 and 103.
   */
  private boolean isDefaultMarket() {
    return sessionInfo.getCurrentCountry().getId() == 3 || sessionInfo.getCurrentCountry().getId() == 103;
  }

  @Override
  public void onDrawerSlide(View drawerView, float slideOffset) {
    // Runs on every slide callback, so the wish-list badge follows the saved product count
    // whenever the drawer is dragged.
    updateWishListBadge(wishListStore.getSavedProductIds().size());
  }

  @Override
  public void onDrawerOpened(View drawerView) {

  }

  @Override
  public void onDrawerClosed(View drawerView) {

  }

  private boolean canShowBonusPoints() {
    return !wasBonusPointsOpened() && config.getWebsite().getPaths().getBonusPoints() != null;
  }

  private boolean canShowInvitations() {
    return !wasInvitationsOpened() && config.getWebsite().getPaths().getInvitations() != null;
  }

  private boolean hasUserName() {
    return userName != null;
  }

  private boolean canShowNewsletter() {
    return !wasNewsletterOpened() && config.getWebsite().getPaths().getNewsletter() != null;
  }

  /**
   * Unlike the other three checks, it needs no config path.
   */
  private boolean canShowWishList() {
    return !wasWishListOpened();
  }

  private void onSocialLinkClicked(@StringRes int description, View view) {
    listener.onMenuItemSelected(description);
  }

  /**
   * With home enabled it returns false and does nothing here; otherwise it calls onBackPressed and
   * returns true, so the navigation icon acts as a back button.
   */
  private boolean onNavigationClicked(boolean home, View view) {
    if (!home) {
      listener.onBackPressed();
    }
    return !home;
  }

  @Override
  public boolean onItemSelected(View view, int index, DrawerItem drawerItem) {
    // The forwarded id is the title string resource, for example R.string.menu_item_home for Home;
    // every clicked item must be a DrawerSelectableItem with a resource-based name.
    int id = ((DrawerSelectableItem) drawerItem).getName().getTextRes();

    listener.onMenuItemSelected(id);
    drawer.closeDrawer();

    if (drawerItem instanceof TrackedMenuItem) {
      // Example: tapping Home sends "app.burgermenu.click: home"; items that are not
      // TrackedMenuItem send no action.
      MobileCore.trackAction("app.burgermenu.click: " +
              ((TrackedMenuItem) drawerItem).getAnalyticsName(), null);
    }
    return true;
  }

  /**
   * Matches by reference against the stored fields, and anything unmatched is visible. Logout
   * follows userName, shop switching needs more than one country, and the services header follows
   * the TelvoVik path.
   */
  protected boolean isItemVisible(DrawerItem drawerItem) {
    if (drawerItem == rewardsItem) {
      return AppFeatures.isBonusProgramEnabled();
    }

    if (drawerItem == logoutItem) {
      return hasUserName();
    }

    if (drawerItem == dalsaRexItem) {
      return config.getServices().getShopCategoriesApi() != null;
    }

    if (drawerItem == socialHeader) {
      return hasSocialLinks();
    }

    // Reached only after the identity checks above; from here config.getWebsite().getPaths() must
    // be non-null.
    boolean hasTelvoVik = config.getWebsite().getPaths().getTelvoVik() != null;
    boolean hasNewsletter = config.getWebsite().getPaths().getNewsletter() != null;
    boolean hasInvitation = config.getWebsite().getPaths().getInvitations() != null;

    if (drawerItem == servicesHeader) {
      return hasTelvoVik;
    }

    if (drawerItem == telvoVikItem) {
      return hasTelvoVik;
    }

    if (drawerItem == switchShopItem) {
      return !sessionInfo.hasSingleCountry();
    }

    if (drawerItem == newsletterItem) {
      return hasNewsletter;
    }

    if (drawerItem == invitationsItem) {
      return hasInvitation;
    }

    return true;
  }

  /**
   * Counts above zero show as text, for example 5 becomes "5"; zero or a negative count writes a
   * single space. updateWishListBadge follows the same rule.
   */
  public void updateRewardsBadge(int badge) {
    if (badge > 0) {
      drawer.updateBadge(SideMenuPresenter.MenuId.REWARDS_PROGRAM_ID.getId(), new ArticleItem(String.valueOf(badge)));
    } else {
      drawer.updateBadge(SideMenuPresenter.MenuId.REWARDS_PROGRAM_ID.getId(), new ArticleItem(" "));
    }
  }

  public void updateWishListBadge(int badge) {
    if (badge > 0) {
      drawer.updateBadge(SideMenuPresenter.MenuId.WISH_LIST_ID.getId(), new ArticleItem(String.valueOf(badge)));
    } else {
      drawer.updateBadge(SideMenuPresenter.MenuId.WISH_LIST_ID.getId(), new ArticleItem(" "));
    }
  }

  /**
   * Rebuilds the header profile from the new name. Logout is added only when the drawer lacks the
   * LOGOUT_ID item, so no duplicate appears, and it is removed when the name is null;
   * refreshBadges then rebuilds the drawer from items.
   */
  public void updateUserName(String name) {
    userName = name;
    drawerHeader.updateProfile(createHeaderItems().get(0));

    if (isItemVisible(logoutItem)) {
      if (drawer.getItem(MenuId.LOGOUT_ID.getId()) == null)
        drawer.addItem(logoutItem);
    }
    else
      drawer.removeItem(logoutItem.getIdentifier());

    refreshBadges();
  }

  /**
   * Only closes the drawer; the items are not rebuilt.
   */
  public void refreshDrawer() {
    drawer.closeDrawer();
  }

  /**
   * Creates a new header and drawer on each call and drops references to the previous ones; the
   * toolbar must exist in the activity layout as R.id.home_toolbar, and withSelectedItem(-1L)
   * starts with no item selected.
   */
  public void setupDrawer() {
    ProgressDialogs.prepare(activity, config);

    drawerHeader = createHeader();

    drawer = new NavigationDrawerBuilder()
        .withActivity(activity)
        .withHeader(drawerHeader)
        .withToolbar((Toolbar) activity.findViewById(R.id.home_toolbar))
        .withItems(createVisibleItems())
        .withItemListener(this)
        .withDrawerListener(this)
        .withSelectedItem(-1L)
        .build();

    setHomeButtonEnabled(true);
  }

  protected DrawerHeader createHeader() {
    return new DrawerHeaderBuilder()
            .withActivity(activity)
            .withHeaderBackground(R.drawable.sidebar_header_background)
            .withProfiles(createHeaderItems())
            .withSelectionListEnabled(false)
            .withListener(new DrawerHeader.Listener() {
              @Override
              public boolean onProfileClicked(View headerView, DrawerHeaderItem drawerHeaderItem, boolean b) {
                listener.onHeaderClicked();
                return false;
              }

              @Override
              public boolean onProfileLongClicked(View headerView, DrawerHeaderItem drawerHeaderItem, boolean b) {
                return false;
              }
            }).build();
  }

  protected List<DrawerItem> createVisibleItems() {
    ArrayList<DrawerItem> visibleItems = new ArrayList<DrawerItem>();

    for (DrawerItem drawerItem : items) {
      if (isItemVisible(drawerItem)) {
        // Clears the selection state on the shared item objects, so entries in the built drawer
        // are neither selected nor selectable.
        drawerItem.withSelected(false);
        drawerItem.withSelectable(false);
        visibleItems.add(drawerItem);
      }
    }

    return visibleItems;
  }

  protected View createSocialLinks() {
    // Inflated with no parent, hence the lint suppression. The inner social_container is returned
    // instead of the inflated root, and links are added in Instagram, Facebook, Twitter, YouTube
    // order.
    @SuppressLint("InflateParams") View linkContainer = activity.getLayoutInflater().inflate(R.layout.view_container_social_links, null);
    LinearLayout socialContainer = linkContainer.findViewById(R.id.social_container);
    Social social = config.getWebsite().getSocial();

    if (social != null) {
      addSocialLink(socialContainer, social.getInstagram(), R.drawable.social_insta, R.string.social_instagram);
      addSocialLink(socialContainer, social.getFacebook(), R.drawable.social_facebook, R.string.social_facebook);
      addSocialLink(socialContainer, social.getTwitter(), R.drawable.social_twitter, R.string.social_twitter);
      addSocialLink(socialContainer, social.getYoutube(), R.drawable.social_youtube, R.string.social_youtube);
    }

    return socialContainer;
  }

  /**
   * True when config has a Social object with at least one non-null link; this decides the
   * visibility of socialHeader.
   */
  protected boolean hasSocialLinks() {
    boolean hasLinks = false;

    Social social = config.getWebsite().getSocial();

    if (social != null) {
      if(social.getYoutube() != null ||
         social.getTwitter() != null ||
         social.getFacebook() != null ||
         social.getInstagram() != null) {
        hasLinks = true;
      }
    }
    return hasLinks;
  }


  /**
   * Icons must be set before setupDrawer, which rebuilds the drawer from these same item objects.
   * The arrow badge comes afterwards because it goes on the new drawer's toggle. Example: a
   * newsletter path with NEWSLETTER_WAS_OPENED false gives the badge icon and a visible arrow
   * badge.
   */
  protected void refreshBadges() {
    if (canShowNewsletter())
      newsletterItem.withIcon(R.drawable.ic_news_letter_with_badge);
    else newsletterItem.withIcon(R.drawable.newspaper);

    if (canShowInvitations())
      invitationsItem.withIcon(R.drawable.ic_invitation_with_badge);
    else invitationsItem.withIcon(R.drawable.tellafriend);

    if (canShowBonusPoints())
      rewardsItem.withIcon(R.drawable.ic_bonus_point_with_badge);
    else rewardsItem.withIcon(R.drawable.plus_circle);

    if (canShowWishList())
      wishListItem.withIcon(R.drawable.ic_wish_list_with_badge);
    else wishListItem.withIcon(R.drawable.heart);

    setupDrawer();

    BadgeState badgeState = new BadgeState(activity);
    badgeState.setBadgeVisible(canShowNewsletter() || canShowInvitations() || canShowWishList() || canShowBonusPoints());

    drawer.getDrawerToggle().setArrowDrawable(badgeState);
  }

  /**
   * Has no effect before setupDrawer. The lambda captures enabled, so onNavigationClicked sees the
   * value passed in this call.
   */
  public void setHomeButtonEnabled(boolean enabled) {
    if(drawer != null) {
      drawer.getDrawerToggle().setIndicatorEnabled(enabled);
      drawer.setOnNavigationListener(v -> onNavigationClicked(enabled, v));
    }
  }
}
