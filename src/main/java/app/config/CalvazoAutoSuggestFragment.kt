/*
 * Shows search auto-suggestions and reacts to clicks on them. After injection in onCreate, a
 * PageRouter is built from the context config. onCreateView inflates the CalvazoAutoSuggestView,
 * and onViewCreated wires it to an AutoSuggestPresenter that calls back into this fragment.
 * refreshSuggestions passes queries to that presenter. Each click callback navigates, may save a
 * recent search, sets the search subtype and then calls trackSuggestion, which reads the last
 * stored suggestion response to send an analytics action. onResume tracks the page state
 * separately.
 */
package app.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.adobe.marketing.mobile.MobileCore

import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.calvazo.Children
import de.belvevel.lib.presentation.search.autosuggest.CalvazoAutoSuggestView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import de.belvevel.lib.ui.DeepLinkingActivity

import app.core.CountryStore
import app.core.IntentFactory
import app.core.PageTracker
import app.core.UserSettings
import app.media.PageRouter
import app.media.UrlUtil
import app.search.sort.SortParamsMapper

import app.config.ContextConfigController
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import javax.inject.Inject
import search.SearchRepository
import search.SearchTracker

class CalvazoAutoSuggestFragment : Fragment(), AutoSuggestPresenter.SuggestListener {
    /**
     * Created in onViewCreated only once injection has filled contextConfigController. While it is
     * null, or while the fragment is not added, refreshSuggestions ignores queries.
     */
    private var autoSuggestPresenter: AutoSuggestPresenter? = null
    private lateinit var calvazoAutoSuggestView: CalvazoAutoSuggestView


    @Inject
    lateinit var contextConfigController: ContextConfigController


    @Inject
    lateinit var countryUtil: CountryStore


    @Inject
    lateinit var customerSettingsController: UserSettings


    @Inject
    lateinit var calvazoSearchResultManager: SearchRepository


    /**
     * Not injected: onCreate builds it from the injected context config, and openTargetUrl checks
     * isInitialized before using it.
     */
    lateinit var sectionsUtil: PageRouter

    companion object {

        fun newInstance(): CalvazoAutoSuggestFragment {
            return CalvazoAutoSuggestFragment()
        }
    }

    private fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view: View = inflater.inflate(R.layout.fragment_search_autosuggest, container, false)
        // The layout root must be a CalvazoAutoSuggestView, or this cast fails.
        this.calvazoAutoSuggestView = view as CalvazoAutoSuggestView
        return this.calvazoAutoSuggestView
    }

    // Section URLs open inside the app, everything else goes through deep linking.
    private fun openTargetUrl(targetUrl: String) {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            if (this::sectionsUtil.isInitialized) {
                if (sectionsUtil.containsSection(UrlUtil.sectionFromUrl(targetUrl))) {
                    // The suggestion's path is prefixed with UrlUtil.baseUrl3 before the section
                    // page opens. Without an attached activity nothing opens at all.
                    val url = UrlUtil.baseUrl3 + targetUrl
                    IntentFactory.openSectionPage(fragmentActivity, sectionsUtil, url, "normal")
                    return
                }
            }
            DeepLinkingActivity.openDeepLink(fragmentActivity, targetUrl, false)
        }
    }

    fun refreshSuggestions(query: String?) {
        if (isAdded) {
            val presenter: AutoSuggestPresenter? = this.autoSuggestPresenter
            if (presenter != null) {
                presenter.search(query)
            }
        }
    }

    /**
     * Context data is built only when both the title and the group id are non-null; otherwise the
     * action is sent with null data. Category and page clicks pass an empty group id, so for them
     * only a null title drops the data.
     */
    private fun sendSearchEvent(searchSuggestion: String?, utm_campaign: String?, numItems: Int) {
        SearchTracker.setSearchType(SearchTracker.SearchType.AUTO_SUGGEST.label())
        MobileCore.trackAction("app.search: performed", if ((searchSuggestion != null) && (utm_campaign != null)) SearchTracker.trackSearchResult(searchSuggestion, utm_campaign, numItems) else null)
    }

    private fun trackPageView() {
        // Starts from the orientation data and adds fixed keys that mark the shop search page in
        // its auto-suggestion sub-state. It runs on every onResume.
        val orientationContextData: MutableMap<String, String> = PageTracker.getOrientationContextData(activity).toMutableMap()
        orientationContextData.put("app.sub_state", "auto_suggestion")
        orientationContextData.put("app.page.pagetype", "search")
        orientationContextData.put("app.page.section", "shop")
        orientationContextData.put("app.page.isShop", "yes")
        PageTracker.putSubsections(orientationContextData, "/search/suggest")
        PageTracker.trackState("app.native_search", orientationContextData)
    }

    private fun trackSuggestion(childrenClicked: Children?) {
        // The search subtype must already be set; it picks which result group is counted, found by
        // its type as AutoSuggestPresenter reads them.
        val lastResponse = CalvazoResultActivity.getSuggestionResponse()
        // With no stored suggestion response, nothing is tracked.
        if (lastResponse != null) {
            val searchSubtype = SearchTracker.getSearchSubtype()
            var groupId = ""
            var numItems = 0
            var groupTitle: String? = null
            if (searchSubtype == SearchTracker.SearchScope.CATEGORY.label()) {
                // numItems is the size of the first result group of the matching type, or 0 when
                // that group is missing. The title comes from group_title, name or display,
                // depending on the scope. Example: a product click with product_id 42 in a product
                // group of 5 sends its name, "42" and 5.
                val children1 = lastResponse.results?.firstOrNull { it.type == "category" }?.children
                if (children1 != null) {
                    numItems = children1.size
                }
                if (childrenClicked != null) {
                    groupTitle = childrenClicked.group_title
                }
            } else if (searchSubtype == SearchTracker.SearchScope.PRODUCT.label()) {
                // For a null click, toString on the nullable id gives the text "null".
                groupId = childrenClicked?.product_id.toString()
                val children2 = lastResponse.results?.firstOrNull { it.type == "product" }?.children
                if (children2 != null) {
                    numItems = children2.size
                }
                if (childrenClicked != null) {
                    groupTitle = childrenClicked.name
                }
            } else {
                val children3 = lastResponse.results?.firstOrNull { it.type == "page" }?.children
                if (children3 != null) {
                    numItems = children3.size
                }
                if (childrenClicked != null) {
                    groupTitle = childrenClicked.display
                }
            }
            sendSearchEvent(groupTitle, groupId, numItems)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run first, because the next line reads contextConfigController to build
        // the PageRouter.
        FragmentInjector.inject(this)
        val config: ContextConfig = this.contextConfigController.contextConfig
        this.sectionsUtil = PageRouter(config)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflateView(inflater, container)
        return view
    }

    override fun onResume() {
        super.onResume()
        trackPageView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this::contextConfigController.isInitialized) {
            // The presenter gets this fragment as its SuggestListener, so suggestion clicks come
            // back to the three click callbacks below.
            this.autoSuggestPresenter = AutoSuggestPresenter(activity, this.calvazoAutoSuggestView, this.calvazoSearchResultManager, this, this.contextConfigController, this.countryUtil)
        }
    }

    /**
     * A title such as "Dogs|Food" is cut to "Food", the part after the last pipe. It is then saved
     * as a recent search and opened as a result query sorted by score. The subtype and tracking
     * still run when the activity or the clicked child is null.
     */
    override fun onCategorySuggestionClicked(childrenClicked: Children?, searchSuggestion: String?) {
        val activity = activity
        if ((activity != null) && (childrenClicked != null)) {
            var searchTitle: String? = childrenClicked.search_title
            if (searchTitle != null) {
                if (searchTitle.contains("|")) {
                    searchTitle = searchTitle.split("|").last()
                }
                this.calvazoSearchResultManager.saveRecentSearch(searchTitle, this.customerSettingsController)
                SearchTracker.setSearchType(SearchTracker.SearchType.AUTO_SUGGEST.label())
                CalvazoResultActivity.startWithQuery(activity, searchTitle, SortParamsMapper.SortOption.SCORE.value)
            }
        }
        SearchTracker.setSearchSubtype(SearchTracker.SearchScope.CATEGORY.label())
        trackSuggestion(childrenClicked)
    }

    override fun onPageSuggestionClicked(childrenClicked: Children?) {
        if (childrenClicked != null) {
            val targetUrl: String? = childrenClicked.target_url
            if (targetUrl != null) {
                openTargetUrl(targetUrl)
            }
        }
        // Page suggestions count as the services scope, so tracking counts the page group.
        SearchTracker.setSearchSubtype(SearchTracker.SearchScope.SERVICES.label())
        trackSuggestion(childrenClicked)
    }

    /**
     * Opens the product's path, then saves the passed search text, not the product name, as a
     * recent search.
     */
    override fun onProductSuggestionClicked(childrenClicked: Children?, searchSuggestion: String?) {
        if (childrenClicked != null) {
            val path: String? = childrenClicked.path
            if (path != null) {
                openTargetUrl(path)
            }
        }
        if (searchSuggestion != null) {
            this.calvazoSearchResultManager.saveRecentSearch(searchSuggestion, this.customerSettingsController)
        }
        SearchTracker.setSearchSubtype(SearchTracker.SearchScope.PRODUCT.label())
        trackSuggestion(childrenClicked)
    }
}
