package callbacks;

/**
 * Receives the number of articles in the cart, to show it on the cart badge.
 */
public interface CartBadgeListener {

    void updateCartBadgeCount(int count);
}
