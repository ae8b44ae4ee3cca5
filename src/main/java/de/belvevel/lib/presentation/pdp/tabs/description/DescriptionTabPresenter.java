/*
 * Mediates between DescriptionTabView and DescriptionFragment. Link events from the view arrive
 * through the listener methods and are passed unchanged to the fragment, while document links and
 * description HTML travel the other way to the view. Before the HTML is shown, an embedded player
 * is appended for each video whose YouTube ID does not yet appear in it.
 */
package de.belvevel.lib.presentation.pdp.tabs.description;

import de.belvevel.lib.api.model.pdp.detail.Video;

import java.util.List;
import java.util.Map;

public class DescriptionTabPresenter implements DescriptionTabView.DescriptionViewListener {
    private DescriptionTabView view;
    private DescriptionFragment fragment;

    public DescriptionTabPresenter(DescriptionTabView view, DescriptionFragment fragment) {
        this.view = view;
        this.fragment = fragment;
        view.setDescriptionViewListener(this);
    }

    @Override
    public void onWebLink(String url) {
        fragment.openWebDescription(url);
    }

    @Override
    public void onPdfLink(String url) {
        fragment.openPdf(url);
    }

    @Override
    public void onProductLink(String productNumber, String productNumberByUrl, String url, String type) {
        fragment.openProductDetail(productNumber, productNumberByUrl, url, type);
    }

    public void showAdditionalDocuments(Map<String, String> documentLinks) {
        view.setAdditionalDocuments(documentLinks);
    }

    /**
     * Produces a centered 560 by 315 YouTube embed iframe, framed by two non-breaking-space
     * paragraphs that act as spacing.
     */
    public static String buildYoutubeEmbedHtml(String youtubeId) {
        return "<p>&nbsp;</p>"
               + "\n\n"
               + "<div align=\"center\"><iframe allowfullscreen=\"\" frameborder=\"0\" "
               + "height=\"315\" src=\"https://www.youtube.com/embed/"
               + youtubeId
               + "\" width=\"560\"></iframe></div>"
               + "\n\n"
               + "<p>&nbsp;</p>";
    }

    /**
     * When videos is non-null, html must be non-null, since contains is called on it. Example:
     * videos with IDs "a" and "b", where html already holds "a", get only the "b" player appended.
     * The check is a substring search over the growing html, so an ID repeated later in the list
     * is found in the embed just added and appended only once.
     */
    public void loadDescriptionWithVideos(String baseUrl, String html, List<Video> videos) {
        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                // Append an embedded player for each video not already present in the description
                if (videos.get(i) != null
                    && videos.get(i).getYoutubeId() != null
                    && !videos.get(i).getYoutubeId().isEmpty() && !html.contains(videos.get(i).getYoutubeId())) {
                    html = (html + buildYoutubeEmbedHtml(videos.get(i).getYoutubeId()));
                }
            }
        }
        view.loadHtml(baseUrl, html);
    }

    public interface DescriptionFragmentNavigator {
        void openProductDetail(String productNumber, String productNumberByUrl, String url, String productId);

        void openPdf(String url);

        void openWebDescription(String url);
    }
}
