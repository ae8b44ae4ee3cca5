/*
 * Renders the ingredients tab: HTML in a web view, a text field acting as a picker of analysed
 * articles, and a list of analytical components. The presenter drives it through its public
 * methods. Tapping the picker text opens a single-choice dialog whose choice goes back through
 * IngredientsViewListener, and the presenter answers with showComponentsFor or
 * showAnalyticalComponents. Child views are bound in onFinishInflate, and the listener must be set
 * before setupSpinner or any dialog choice, because both call it.
 */
package de.belvevel.lib.presentation.pdp.tabs.ingredients;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analysis.AnalyticalComponentsAdapter;
import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.detail.Article;
import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;
import de.belvevel.lib.presentation.web.ZappWebview;
import app.webview.AppWebViewClient;
import app.webview.FullscreenChromeClient;
import app.webview.PageCallbacks;

import java.util.List;
import java.util.Map;

public class IngredientsTabView extends NestedScrollView implements PageCallbacks {

    private TextView componentsText;
    private TextView componentsTitle;
    private RecyclerView componentsList;
    private ZappWebview webView;
    private IngredientsViewListener ingredientsListener;
    /**
     * Row checked when the dialog opens; starts at the first option and follows each choice.
     */
    private int selectedIndex = 0;

    public IngredientsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first option as the current choice and reports it to the listener at once, so that
     * article's components appear without any user action. analyticalOptions needs at least one
     * entry, or index 0 throws.
     */
    public void setupSpinner(final String[] analyticalOptions, final Map<Integer, List<AnalyticalComponent>> analyticalMap,
                             final List<Article> articles) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
          analyticalOptions);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        componentsText.setText(analyticalOptions[0]);
        ingredientsListener.onAnalysisChanged(analyticalMap, articles, analyticalOptions[0]);
    }

    public void bindPickerClick(List<Article> articles, Map<Integer, List<AnalyticalComponent>> analyticalMap, String[] analyticalOptions){
        // The lambda reads the selectedIndex field each time it runs, so the dialog opens at the
        // latest choice, not the one current when the click was bound.
        componentsText.setOnClickListener(v -> showSelectionDialog(analyticalOptions, articles, analyticalMap, selectedIndex));
    }

    /**
     * The selectedIndex parameter shadows the field: it only sets the initially checked row, and
     * the field itself is updated in the click handler.
     */
    private void showSelectionDialog(String[] analyticalOptions, List<Article> articles, Map<Integer, List<AnalyticalComponent>> analyticalMap, int selectedIndex){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.popup_theme));
        dialogBuilder.setTitle(R.string.pdp_ingredients_dialog_title);
        dialogBuilder.setSingleChoiceItems(analyticalOptions, selectedIndex,
                (dialog, which) -> {
                    // Stored before notifying the listener so the next dialog opens at this row;
                    // for example, choosing row 2 reopens the dialog with row 2 checked.
                    this.selectedIndex = which;
                    ingredientsListener.onArticleSelected(analyticalOptions[which], articles, analyticalMap);
                    dialog.dismiss();
                });
        dialogBuilder.show();
    }

    public void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        componentsList.setLayoutManager(layoutManager);
        componentsList.setItemAnimator(new DefaultItemAnimator());
    }

    public void initWebClients(FragmentActivity activity) {
        webView.setCustomWebChromeClient(
          new FullscreenChromeClient(activity)
        );
        AppWebViewClient webViewClient = new AppWebViewClient(this);
        webView.setCustomWebviewClient(webViewClient);
    }


    @Override
    public void onUrlOpened(String url) {
        webView.loadUrl(url);
    }

    /**
     * A null or empty list leaves the current adapter in place, so the previous components stay on
     * screen; otherwise each call builds a new adapter.
     */
    void showAnalyticalComponents(List<AnalyticalComponent> components) {
        if (components != null && !components.isEmpty()) {
            AnalyticalComponentsAdapter adapter = new AnalyticalComponentsAdapter(components);
            componentsList.setAdapter(adapter);
        }
    }

    public void setAnalyticalComponents(List<AnalyticalComponent> components) {
        showAnalyticalComponents(components);
    }

    public void setAnalyticalComponentTitleVisibility(boolean visible) {
        if (visible) {
            componentsTitle.setVisibility(VISIBLE);
        } else {
            componentsTitle.setVisibility(GONE);
        }
    }

    /**
     * Takes a View visibility constant and applies it to the web view only, not to the components
     * text or list.
     */
    public void setIngredientsVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    public void showComponentsText() {
        componentsText.setVisibility(VISIBLE);
    }

    public void showComponentsFor(Integer articleId,
                                  Map<Integer, List<AnalyticalComponent>> analyticalMap, String key) {
        // An id missing from the map changes nothing, neither the picker text nor the list.
        if (analyticalMap.containsKey(articleId)) {
            componentsText.setText(key);
            showAnalyticalComponents(analyticalMap.get(articleId));
        }
    }

    public void setIngredientsViewListener(IngredientsViewListener listener) {
        ingredientsListener = listener;
    }

    public void loadData(String url, String data){
        webView.loadHtml(url, data);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are resolved here, after inflation; every other method relies on these fields
        // being set.
        webView = findViewById(R.id.webview_pdp_ingredients);
        componentsText = findViewById(R.id.tv_analytical_components);
        componentsTitle = findViewById(R.id.tv_analytical_components_title);
        componentsList = findViewById(R.id.rv_analytical_components);
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onError(int errorCode, boolean isMainFrameError) {

    }

    public interface IngredientsViewListener {
        void onArticleSelected(String articleDescription, List<Article> articles,
                               Map<Integer, List<AnalyticalComponent>> analyticalMap);

        void onAnalysisChanged(Map<Integer, List<AnalyticalComponent>> analyticalMap,
                               List<Article> articles, String key);
    }
}
