/*
 * Assigns WishListActivity's SessionManager field from outside the class, through a static method
 * in the same package.
 */
package de.belvevel.lib.presentation.wishlist;

import auth.session.SessionManager;

public final class WishListActivityAccessor {

  public static void setSavedProductsTracker(WishListActivity instance, SessionManager dependency) {
    instance.savedProductsTracker = dependency;
  }
}
