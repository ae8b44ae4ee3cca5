/*
 * Dialog fragment that shows the categories under the path passed in its arguments. After
 * injection in onCreate, onCreateView builds a LevelThreeCategoryView. onViewCreated then starts a
 * CategoriesLoader, whose callbacks bind the headers, report errors through
 * showServerErrorAndFinish, or tell a LevelThreeActivity host to show its content. From the view,
 * navigation either forwards a title change to the LevelThreeListener, or logs analytics and then
 * opens an in-app search result or a web page.
 */
package levelthree

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.ContextConfigController
import app.core.AnalyticsTracker
import app.core.CountryStore
import app.core.FeatureFlags
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.dialog.BaseDialogFragment
import app.media.UrlUtil
import app.search.sort.SortParamsMapper
import com.adobe.marketing.mobile.MobileCore
import de.belvevel.lib.api.model.dalsarex.Header
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import de.belvevel.lib.presentation.dalsarex.levelthree.LevelThreeActivity
import java.util.HashMap
import java.util.Locale
import search.SearchTracker

class LevelThreeFragment(
) : BaseDialogFragment(), LevelThreeCategoryView.CategoryNavigationListener, CategoriesLoader.CategoriesLoadListener {
    interface LevelThreeListener {
        fun onTitleChanged(title:String,  levelTwoCategory:String?) :Unit
    }

    /**
     * Set only when onCreateView gets a container and a context. Until then, onHeadersLoaded and
     * isLevelThreeViewReady throw when they read it.
     */
    private lateinit var levelThreeView: LevelThreeCategoryView
    /**
     * Must be set through setListener before openCategory runs, or the lateinit read throws.
     */
    private lateinit var listener: LevelThreeListener
    /**
     * Assigned only by openCategory with a non-null name, which is why trackShowMore checks
     * isInitialized before reading it.
     */
    private lateinit var levelTwoCategory:String

    /**
     * Injected in onCreate. createContentView, loadCategories and openUrl read these fields, so
     * they are usable only after onCreate.
     */
    lateinit var contextConfigController: ContextConfigController;
    lateinit var countryUtil: CountryStore;
    lateinit var remoteConfig: FeatureFlags;

    private fun createContentView(inflater:LayoutInflater, container:ViewGroup):android.view.View? {
        // A detached fragment has no context. In that case no view is built and levelThreeView
        // stays unset.
        val context: Context = (context) ?: return null
        levelThreeView = LevelThreeCategoryView(inflater, container, context, this, contextConfigController)
        return levelThreeView.getLevelThreeView()
    }

    private fun trackShowMore(categoryPath:String?) {
        // Only fragments created with isShowMoreClicked true send the search event.
        if ((arguments)?.getBoolean("isShowMoreClicked") == true) {
            val params: HashMap<String, String> = HashMap()
            if (this::levelTwoCategory.isInitialized) {
                params.put(
                    "app.search_result.keyword",
                    levelTwoCategory.lowercase(Locale.getDefault())
                )
            }
            params.put("app.search_result.search_type", SearchTracker.SearchType.CATEGORY.name.lowercase(Locale.getDefault()))
            if (categoryPath != null) {
                // For example, a path "Dogs/Food" gives "show_more>dogs/food". The value is stored
                // in SearchTracker and also sent with the action.
                val subtype = "show_more>" + categoryPath.lowercase(Locale.getDefault())
                SearchTracker.setSearchSubtype(subtype)
                params.put("app.search_result.search_subtype", subtype)
            }
            MobileCore.trackAction("app.search: performed", params)
        }
    }

    /**
     * A null path stands for the special-offers entry, not a category.
     */
    private fun trackCategoryClick(categoryPath:String?) {
        if (categoryPath != null) {
            val bundle : Bundle = Bundle()
            bundle.putString("app.item", categoryPath)
            AnalyticsTracker.logEvent("app_categories_level3_category_clicked", bundle)
        } else {
            AnalyticsTracker.logEvent("app_categories_level3_special_offers_clicked", null)
        }
    }

    override fun onViewCreated(view:android.view.View, bundle:Bundle?) {
        super.onViewCreated(view, bundle)
        loadCategories()
    }

    fun isLevelThreeViewReady():Boolean {
        return levelThreeView.hasItems()
    }

    fun loadCategories() {
        // A missing category_path becomes "", which makes CategoriesLoader use the first header's
        // path. The cast throws if the fragment has no activity. Each call creates a new loader
        // that reports back to this fragment.
        CategoriesLoader((activity) as Activity, contextConfigController.contextConfig, countryUtil, ((arguments)?.getString("category_path")) ?: "", this)
    }

  fun setListener(listener:LevelThreeListener):Unit {
      this.listener = listener
  }
 override fun onHeadersLoaded(result:List<Header>) :Unit {
    levelThreeView.bindCategories(result)
  }
      override fun onLoadError() :Unit{
            showServerErrorAndFinish()
      }

    override fun onCreate(savedInstanceState:Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater:LayoutInflater, container:android.view.ViewGroup?, savedInstanceState:Bundle?):android.view.View? {
        // Without a container no view is returned, so onViewCreated does not run and loading never
        // starts.
        return if (container == null) {
            null
        } else {
            this.createContentView(inflater, container)
        }
    }

  override fun openCategory(title:String,  levelTwoCategory:String?) :Unit {
        // A null level-two name leaves the earlier value in place for later show-more tracking.
        if(levelTwoCategory != null) {
            this.levelTwoCategory = levelTwoCategory
        }
        listener.onTitleChanged(title, levelTwoCategory)
  }

  override fun openUrl(url:String,  categoryPath:String?) {
    // Both trackers run on every open, before any navigation.
    this.trackCategoryClick(categoryPath)
    this.trackShowMore(categoryPath)
    // The search result screen is used only when the remote flag is on, a category path exists and
    // the fragment was created for home. Otherwise the url is appended to UrlUtil.baseUrl3 and
    // opened in BaseWebActivity.
    if (remoteConfig.isL3CategoriesEnabled() && categoryPath != null && (arguments)?.getBoolean("isHome") == true) {
      // When detached, the method returns after tracking and opens nothing.
      val context : Context = (context) ?: return
      // The context is cast to Activity, so the host must be an activity.
      CalvazoResultActivity.startWithQuery(context as Activity, categoryPath, SortParamsMapper.SortOption.SCORE.value)
    } else {
        BaseWebActivity.launch(context, (UrlUtil.baseUrl3) + url)
    }
  }

  override fun onLoadComplete() {
    // Only a LevelThreeActivity host is told that its content is loaded. Other hosts are left as
    // they are.
    val activity : Activity? = (activity) as? LevelThreeActivity
    if (activity is LevelThreeActivity){
      (activity as LevelThreeActivity).onShowContent()
    }
  }

    companion object {

        /**
         * These arguments are read back later: the path by loadCategories, isHome by openUrl, and
         * isShowMoreClicked by trackShowMore.
         */
        fun create(path:String, isHome:Boolean, isShowMoreClicked:Boolean):LevelThreeFragment {
            val fragment : LevelThreeFragment = LevelThreeFragment()
            val args : Bundle = Bundle()
            args.putString("category_path", path)
            args.putBoolean("isHome", isHome)
            args.putBoolean("isShowMoreClicked", isShowMoreClicked)
            fragment.setArguments(args)
            return fragment
        }
    }
}
