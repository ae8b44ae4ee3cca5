package de.belvevel.lib.presentation.wishlist;

import auth.session.SessionManager;

/**
 * Writes the protected injected field of WishListActivity from within its package; it must be set
 * before getTrackingName reads it on resume.
 */
public final class WishListActivityMembers {
    public static void setSavedProductsTracker(WishListActivity instance, SessionManager savedProductsTracker) {
        instance.savedProductsTracker = savedProductsTracker;
    }
}
