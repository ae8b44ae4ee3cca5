/*
 * Hands a SessionManager to a CartOverviewActivity by assigning it straight to the activity's
 * cartManager field.
 */
package app.cart;

import auth.session.SessionManager;

import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;

public final class CartOverviewMembers {
    public static void setPresenter(CartOverviewActivity instance, SessionManager presenter) {
        instance.cartManager = presenter;
    }
}
