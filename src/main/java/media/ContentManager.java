package media;

/**
 * What the home screen offers to the content it hosts once that content has been downloaded.
 */
public class ContentManager {

    /**
     * Implemented by the screen that shows the downloaded content.
     */
    public interface DownloadListener {
        /**
         * Scrolls the shown content back to its top.
         */
        void scrollToTop();

        /**
         * Shows the number of articles in the cart on the screen's cart badge.
         */
        void setCartBadgeCount(int count);
    }
}
