package app.ingredients;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import app.media.UrlUtil;
import de.belvevel.lib.api.model.pdp.detail.Article;
import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;
import de.belvevel.lib.presentation.pdp.tabs.ingredients.IngredientsTabPresenter;
import de.belvevel.lib.presentation.pdp.tabs.ingredients.IngredientsTabView;
import de.bitiba.R;

/**
 * The ingredients tab of the product page: the ingredients text (HTML) and the analytical
 * components, for the product or per article. Data given before the tab's view exists is kept and
 * shown once it does.
 */
public class IngredientsFragment extends Fragment {

    private IngredientsTabView tabView;
    private IngredientsTabPresenter presenter;

    private String ingredientsText;
    private List<AnalyticalComponent> components;
    private List<Article> articles;
    private Map<Integer, List<AnalyticalComponent>> componentsByArticle;

    public static IngredientsFragment newInstance() {
        return new IngredientsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabView = (IngredientsTabView) inflater.inflate(R.layout.layout_pdp_ingredients_tab, container, false);
        return tabView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabView.setupRecyclerView();
        tabView.initWebClients(requireActivity());
        presenter = new IngredientsTabPresenter(tabView);
        showIngredientsText();
        showComponents();
        showArticles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter = null;
        tabView = null;
    }

    public void setIngredientsText(String text) {
        ingredientsText = text;
        showIngredientsText();
    }

    public void setAnalyticalComponents(List<AnalyticalComponent> components) {
        this.components = components;
        showComponents();
    }

    /**
     * Articles with their analytical components (by article id): the tab offers a choice of
     * article and shows the chosen one's components.
     */
    public void setArticles(List<Article> articles, Map<Integer, List<AnalyticalComponent>> componentsByArticle) {
        this.articles = articles;
        this.componentsByArticle = componentsByArticle;
        showArticles();
    }

    private void showIngredientsText() {
        if (presenter != null && ingredientsText != null) {
            // Relative links in the text resolve against the shop.
            presenter.loadContent(UrlUtil.Companion.getBaseUrl3(), ingredientsText);
        }
    }

    private void showComponents() {
        if (presenter != null && components != null) {
            presenter.showComponents(components);
        }
    }

    private void showArticles() {
        if (presenter != null && articles != null) {
            presenter.showArticleOptions(articles, componentsByArticle);
        }
    }
}
