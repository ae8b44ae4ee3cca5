/*
 * Turns cart list entries into wrapper items for display and removes entries from an ItemAdapter
 * by id, cancelling any running countdown before it edits the list. convertItem feeds
 * refreshSelection, which puts the cart source's current selection into the first header slot.
 * consumeItemClick and removeItemById share the removal path, and removeItemById skips locked
 * items.
 */
package app.cartpanel;

import app.cartpanel.items.CartArticleItem;
import app.cartpanel.items.CartBundleItem;
import app.cartpanel.items.CartBundleWrapper;
import app.cartpanel.items.CartVariantItem;
import app.cartpanel.items.CartVariantWrapper;
import app.cartpanel.items.ClickableItem;
import app.cartpanel.model.ListEntry;
import app.cartpanel.model.ListItem;
import app.countdown.CountdownTimer;
import app.fastlist.ItemAdapter;
import app.headerlist.HeaderAdapter;

public class CartItemManager {

    private CartSource cartSource;
    private boolean showEmptyState = false;
    private boolean compactMode = false;

    private CountdownTimer countdownTimer;

    protected ItemAdapter<ListItem> adapter;
    protected HeaderAdapter<ListItem> headerAdapter;

    private boolean animateItems = true;

    public CartItemManager setCartListener(CartListener cartListener) {
        return this;
    }

    public CartItemManager setCartSource(CartSource cartSource) {
        this.cartSource = cartSource;
        return this;
    }

    /**
     * Returns null for unrecognized types, and for a CartVariantItem while showEmptyState is
     * false. Articles and variants become non-selectable CartVariantWrapper items using the
     * current compact mode; bundles become CartBundleWrapper items animated according to
     * animateItems.
     */
    public ListItem convertItem(ListItem item) {
        ListItem result = null;

        if (item instanceof CartVariantItem) {
            CartVariantItem variant = (CartVariantItem) item;
            if (showEmptyState) {
                CartVariantWrapper wrapper = new CartVariantWrapper(variant).setCompactMode(compactMode).setSelectable(false);
                result = wrapper;
            }
        } else if (item instanceof CartArticleItem) {
            result = new CartVariantWrapper((CartArticleItem) item).setCompactMode(compactMode).setSelectable(false);
        } else if (item instanceof CartBundleItem) {
            ClickableItem bundle = new CartBundleWrapper((CartBundleItem) item);
            ((CartBundleWrapper) bundle).setAnimated(animateItems);
            result = bundle;
        }
        return result;
    }

    /**
     * Returns false after removing a removable item and true when the click is left for others to
     * handle; any running countdown is cancelled first.
     */
    public boolean consumeItemClick(ListItem item) {
        boolean result = true;

        if (item.isRemovable()) {
            if (countdownTimer != null && countdownTimer.isRunning()) {
                countdownTimer.cancel();
            }
            removeItemById(item.getId());
            result = false;
        }
        return result;
    }

    public void refreshSelection() {
        //make sure a running countdown is canceled
        if (countdownTimer != null && countdownTimer.isRunning()) {
            countdownTimer.cancel();
        }

        //refresh the first header item from the current selection
        if (cartSource != null) {
            ListEntry item = cartSource.getSelection();
            if (item instanceof ListItem) {
                // convertItem may yield null, which is then stored at header position 0;
                // headerAdapter must be set whenever a cart source is.
                headerAdapter.set(0, convertItem((ListItem) item));
            }
        }
    }

    /**
     * looks up the items with the given id and passes their positions to the adapter
     *
     * @param id
     */
    public void removeItemById(long id) {
        //-1 only notifies the adapter
        if (id == -1) {
            // An id of -1 also notifies the adapter; the loop below still runs for it.
            adapter.notifyItemsChanged();
        }

        //handle all items that have the given id
        int length = adapter.getItemCount();
        // Iterates from the end so that removing index i does not shift the indexes still to be
        // visited. Example: ids [5, 7, 5] with id 5 remove index 2 and then index 0, leaving [7].
        for (int i = length - 1; i >= 0; i--) {
            ListItem item = adapter.getItem(i);
            if (item.getId() == id) {
                //only if the item is not locked
                if (!item.isLocked()) {
                    adapter.notifyItemsChanged();
                    adapter.removeItem(i);
                }
            }
        }
    }
}
