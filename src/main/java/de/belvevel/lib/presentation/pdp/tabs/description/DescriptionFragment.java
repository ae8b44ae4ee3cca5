/*
 * Hosts the product description tab: it inflates a DescriptionTabView, creates a
 * DescriptionTabPresenter over it, and serves as that presenter's navigator for link clicks. Data
 * comes in from outside through setVideos and setAdditionalDocuments, which forward to the
 * presenter, so both need onViewCreated to have run first. Clicks travel the other way, from view
 * to presenter to this fragment, which opens a product page, a PDF viewer or
 * DescriptionWebActivity. The injected context config supplies the website base URL that both the
 * HTML and the PDF links are resolved against.
 */
package de.belvevel.lib.presentation.pdp.tabs.description;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.media.PageRouter;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pdp.detail.Video;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;

import java.util.List;
import java.util.Map;

import app.config.ContextConfigController;

import dagger.android.support.AndroidSupportInjection;

public class DescriptionFragment extends Fragment implements DescriptionTabPresenter.DescriptionFragmentNavigator {
    private DescriptionTabPresenter presenter;
    private PageRouter tabModel;
    private DescriptionTabView tabView;

    /**
     * Filled by DescriptionFragmentInjector during AndroidSupportInjection.inject, and read in
     * onCreate, openPdf and setVideos.
     */
    protected ContextConfigController contextConfigProvider;

    public static DescriptionFragment newInstance() {
        return new DescriptionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateTabView(inflater, container);
    }

    private View inflateTabView(LayoutInflater inflater, ViewGroup container) {
        // tabModel must already be set here; Fragment calls onCreate before onCreateView, so it
        // is.
        tabView = (DescriptionTabView) inflater.inflate(R.layout.pdp_description_tab_layout, container, false);
        tabView.initialize(tabModel, getActivity());
        return tabView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that contextConfigProvider is set before the
        // next lines read it.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
        tabModel = PageRouter.getOrCreate(contextConfigProvider.getContextConfig());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter registers itself as the view's listener in its constructor. It is created
        // only here, so setAdditionalDocuments or setVideos called earlier would find presenter
        // null.
        presenter = new DescriptionTabPresenter(tabView, this);
    }

    @Override
    public void openProductDetail(String productNumber, String productNumberByUrl, String url, String type) {
        ProductDetailActivity.start(getContext(), productNumber, productNumberByUrl, url, type);
    }

    @Override
    public void openPdf(String url) {
        String docUrl;
        ContextConfig contextConfig = (ContextConfig) this.contextConfigProvider.getContextConfig();
        // The given url is appended as-is to the website base URL, so callers pass a path relative
        // to the site.
        docUrl = contextConfig.getWebsite().getBaseUrl() + url;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(docUrl), "application/pdf");
            // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No PDF viewer available: open the link with any app that can view it
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(docUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    @Override
    public void openWebDescription(String url) {
        DescriptionWebActivity.launch(getContext(), url);
    }

    public void setAdditionalDocuments(Map<String, String> documentLinks) {
        presenter.showAdditionalDocuments(documentLinks);
    }

    public void setVideos(String descriptionHtml, List<Video> videos) {
        ContextConfig contextConfig = contextConfigProvider.getContextConfig();
        presenter.loadDescriptionWithVideos(contextConfig.getWebsite().getBaseUrl(), descriptionHtml,videos);
    }
}
