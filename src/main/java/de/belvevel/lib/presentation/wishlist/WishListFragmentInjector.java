/*
 * Static setters that each write one dependency straight into a field of a SavedProductsFragment,
 * which needs those fields to be visible to this package. Each setter is named after the field it
 * fills, not its parameter type: setWishListManager stores a UserSettings, and setPreferences
 * fills sharedPreferences.
 */
package de.belvevel.lib.presentation.wishlist;

import android.content.SharedPreferences;

import app.config.ContextConfigController;
import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.UserSettings;
import auth.session.SessionManager;

public final class WishListFragmentInjector {

  public static void setContextConfigProvider(SavedProductsFragment instance, ContextConfigController dependency) {
    instance.contextConfigProvider = dependency;
  }

  public static void setClientInfo(SavedProductsFragment instance, CountryStore dependency) {
    instance.clientInfo = dependency;
  }

  public static void setWishListManager(SavedProductsFragment instance, UserSettings dependency) {
    instance.wishListManager = dependency;
  }

  public static void setTrackingHelper(SavedProductsFragment instance, FeatureFlags dependency) {
    instance.trackingHelper = dependency;
  }

  public static void setUserSession(SavedProductsFragment instance, SessionManager dependency) {
    instance.userSession = dependency;
  }

  public static void setPreferences(SavedProductsFragment instance, SharedPreferences dependency) {
    instance.sharedPreferences = dependency;
  }
}
