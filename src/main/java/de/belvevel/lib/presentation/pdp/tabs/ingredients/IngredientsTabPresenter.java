/*
 * Decides what the ingredients tab shows and answers the tab's selection events. Static helpers
 * scan the articles for those with a non-empty analysis, producing picker descriptions and an
 * id-to-components map. showArticleOptions hands both to the view, whose spinner setup and dialog
 * call back into onAnalysisChanged and onArticleSelected. The constructor registers this presenter
 * as the view's listener, and hasSelection, set only by loadContent, decides whether web content
 * and the components title show.
 */
package de.belvevel.lib.presentation.pdp.tabs.ingredients;

import android.view.View;

import de.belvevel.lib.api.model.pdp.detail.Article;
import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IngredientsTabPresenter implements IngredientsTabView.IngredientsViewListener {

    private IngredientsTabView view;
    private boolean hasSelection;

    public IngredientsTabPresenter(IngredientsTabView view) {
        this.view = view;
        this.view.setIngredientsViewListener(this);
    }

    /**
     * Returns the id of the first article whose description equals key, or -1 if none matches, so
     * an article id of -1 or below cannot be told apart from no match. A null description throws.
     */
    public static int findArticleId(final String key, final List<Article> articles) {
        for (int i = 0; i < articles.size(); i++) {
            if(articles.get(i).getDescription().equals(key)) {
                return articles.get(i).getId();
            }
        }
        return -1;
    }

    /**
     * Returns the id of the first article with a non-empty analysis, or -1; callers only test it
     * against -1.
     */
    public static Integer findArticleIdWithAnalysis(final List<Article> articles) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getAnalysis() != null && articles.get(i).getAnalysis().size() > 0) {
                return articles.get(i).getId();
            }
        }
        return -1;
    }

    /**
     * The given map only gates the call: null or empty returns null. The entries come from each
     * article's own analysis, keyed by article id, so duplicate ids keep the last article's list.
     */
    public static Map<Integer, List<AnalyticalComponent>> buildAnalysisMap(final Map<Integer,
            List<AnalyticalComponent>> map, final List<Article> articles) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<Integer, List<AnalyticalComponent>> analysisMap = new HashMap<>();
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getAnalysis() != null && articles.get(i).getAnalysis().size() > 0) {
                analysisMap.put(articles.get(i).getId(), articles.get(i).getAnalysis());
            }
        }
        return analysisMap;
    }

    /**
     * Keeps article order, e.g. A with 2 components, B with none and C with 1 give ["A", "C"].
     */
    public static String[] collectAnalysisDescriptions(final List<Article> articles) {
        if (articles == null || articles.isEmpty()) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getAnalysis() != null && articles.get(i).getAnalysis().size() > 0) {
                arrayList.add(articles.get(i).getDescription());
            }
        }
        return arrayList.toArray(new String[arrayList.size()]);
    }

    private boolean hasValidArgs(String key, List<Article> articles,
                                 Map<Integer, List<AnalyticalComponent>> analyticalMap) {
        return key != null && !key.isEmpty()
                && articles != null && !articles.isEmpty()
                && analyticalMap != null && !analyticalMap.isEmpty();
    }

    /**
     * While hasSelection is false, before any loadContent, both the web view and the components
     * title are hidden.
     */
    private void updateVisibility() {
        if (hasSelection) {
            view.setIngredientsVisibility(View.VISIBLE);
            view.setAnalyticalComponentTitleVisibility(true);
        } else {
            view.setIngredientsVisibility(View.GONE);
            view.setAnalyticalComponentTitleVisibility(false);
        }
    }

    @Override
    public void onArticleSelected(String articleDescription, List<Article> articles, Map<Integer, List<AnalyticalComponent>> analyticalMap) {
        if (!hasValidArgs(articleDescription, articles, analyticalMap)) {
            return;
        }
        int id = findArticleId(articleDescription, articles);
        if (id > -1) {
            view.showComponentsFor(id, analyticalMap, articleDescription);
        }
    }

    @Override
    public void onAnalysisChanged(Map<Integer, List<AnalyticalComponent>> analyticalMap,
                                  List<Article> articles, String key) {
        if (!hasValidArgs(key, articles, analyticalMap)) {
            return;
        }
        // The value is an article id, not a position, and is used directly as the map key.
        int index = findArticleId(key, articles);
        if (index > -1) {
            view.showAnalyticalComponents(analyticalMap.get(index));
        }
    }

    public void showComponents(List<AnalyticalComponent> components) {
        if (components == null || components.isEmpty()) {
            return;
        }
        // updateVisibility may hide the title when nothing was loaded, but the next line shows it
        // again, so the title is visible whenever components are set.
        updateVisibility();
        view.setAnalyticalComponentTitleVisibility(true);
        view.setAnalyticalComponents(components);
    }

    public void showArticleOptions(List<Article> articles, Map<Integer, List<AnalyticalComponent>> analyticalMap) {
        if (analyticalMap == null || analyticalMap.isEmpty() || articles == null || articles.isEmpty()) {
            return;
        }
        updateVisibility();
        // The order matters here: setupSpinner immediately reports the first option through
        // onAnalysisChanged, so the picker text must already be visible.
        view.showComponentsText();
        final String[] analyticalOptions = collectAnalysisDescriptions(articles);
        final Map<Integer, List<AnalyticalComponent>> amMap = buildAnalysisMap(analyticalMap, articles);
        if (analyticalOptions != null && analyticalOptions.length > 0
                && amMap != null && !amMap.isEmpty()){
            view.setupSpinner(analyticalOptions, amMap, articles);
        }
        // With ids of 0 or more this repeats the options check, since both need an article with a
        // non-empty analysis.
        if (findArticleIdWithAnalysis(articles) > -1
                && analyticalOptions != null && analyticalOptions.length > 0
                && amMap != null && !amMap.isEmpty()) {
            view.bindPickerClick(articles, amMap, analyticalOptions);
        }
    }

    public void loadContent(String url, String data){
        view.loadData(url, data);
        // Setting hasSelection makes later updateVisibility calls show the web view and title
        // instead of hiding them.
        hasSelection = true;
        view.setIngredientsVisibility(View.VISIBLE);
    }
}
