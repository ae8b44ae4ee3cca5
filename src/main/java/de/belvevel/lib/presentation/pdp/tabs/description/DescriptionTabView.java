/*
 * Scrolling container for the description tab: it shows the description in a web view and lists
 * extra documents below it as underlined, clickable text views. It receives web view callbacks
 * through AppWebViewClient and turns opened URLs, tracked product events and document clicks into
 * DescriptionViewListener calls. initialize needs the child views found in onFinishInflate. The
 * listener is used without a null check, so it must be set before any click or callback arrives.
 */
package de.belvevel.lib.presentation.pdp.tabs.description;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import app.callbacks.EventListener;
import app.media.PageRouter;
import app.webview.AppWebViewClient;
import app.webview.FullscreenChromeClient;
import app.webview.PageCallbacks;

import de.bitiba.R;
import de.belvevel.lib.presentation.web.ZappWebview;
import de.belvevel.lib.ui.util.PdfTextView;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DescriptionTabView extends NestedScrollView implements PageCallbacks, EventListener, View.OnClickListener {

    private DescriptionViewListener viewListener;
    private ZappWebview webView;
    private LinearLayout documentContainer;
    private Activity activity;

    public DescriptionTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = findViewById(R.id.webview_pdp_description);
        documentContainer = findViewById(R.id.document_container);
    }

    private void setupChromeClient() {
        // FullscreenChromeClient needs an Activity; without one, no custom chrome client is set.
        if (activity != null) {
            webView.setCustomWebChromeClient(new FullscreenChromeClient(activity));
        }
    }

    public void setDescriptionViewListener(DescriptionViewListener listener) {
        this.viewListener = listener;
    }

    public void initialize(PageRouter pageRouter, Activity activity) {
        this.activity = activity;
        // This view is handed to the client twice, because it implements both PageCallbacks and
        // EventListener.
        AppWebViewClient webViewClient = new AppWebViewClient(pageRouter, this, this);
        setupChromeClient();
        webView.setCustomWebviewClient(webViewClient);
        webView.setErrorMessage(getContext().getResources().getString(R.string.pdp_description_tab_empty_page));
    }

    public void setAdditionalDocuments(Map<String, String> documentLinks) {
        // A null or empty map adds nothing. Each entry becomes one text view: the key is the link
        // returned on click, and the value is label HTML with a line break added. Views are
        // appended without clearing the container, so a second call adds the entries again.
        if (documentLinks != null && documentLinks.size() > 0) {
            Iterator<Entry<String, String>> it = documentLinks.entrySet().iterator();
            while (it.hasNext()) {
                PdfTextView textView = getPdfTextView();
                Map.Entry pairs = (Map.Entry) it.next();
                textView.setPdfLink(pairs.getKey().toString());
                textView.setText(Html.fromHtml(pairs.getValue().toString() + "<br>"));
                documentContainer.addView(textView);
            }
        }
    }

    private PdfTextView getPdfTextView() {
        // Inflated without a parent because the caller adds it to the container. The underline
        // flag is OR-ed in so the existing paint flags stay.
        PdfTextView textView = (PdfTextView) inflate(getContext(), R.layout.view_pdf_links, null);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);
        return textView;
    }

    public void loadHtml(String baseUrl, String html) {
        webView.loadHtml(baseUrl, html);
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive here from the document views built in getPdfTextView; the link stored in
        // the clicked view goes to the listener as a PDF link.
        PdfTextView pdf = (PdfTextView) v;
        viewListener.onPdfLink(pdf.getPdfLink());
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onUrlOpened(String url) {
        viewListener.onWebLink(url);
    }

    @Override
    public void onEventTracked(String productNumber, String productNumberFromUrl, String url, String type) {
        viewListener.onProductLink(productNumber, productNumberFromUrl, url, type);
    }

    @Override
    public void onError(int errorCode, boolean isMainFrame) {

    }

    public interface DescriptionViewListener {
        void onWebLink(String url);

        void onPdfLink(String url);

        void onProductLink(String productNumber, String productNumberByUrl, String url, String type);
    }
}
