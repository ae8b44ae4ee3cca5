/*
 * Shows the category grid as a dialog fragment and starts a CategoriesLoader once its view exists;
 * the loader fills the LevelTwoView and then calls back here. Dependencies are injected in
 * onCreate before anything reads them. onCreateView reads the isHome argument and builds the
 * LevelTwoView, and onViewCreated then starts the load. Category taps come back from LevelTwoView,
 * are tracked with MobileCore and open LevelThreeActivity, while load errors go to the base
 * class's server error handling.
 */
package dalsarex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.config.ContextConfigController
import app.core.CountryStore
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.dialog.BaseDialogFragment
import com.adobe.marketing.mobile.MobileCore
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import de.belvevel.lib.presentation.dalsarex.levelthree.LevelThreeActivity
import de.belvevel.lib.presentation.dalsarex.leveltwo.LevelTwoActivity
import java.util.Locale
import javax.inject.Inject

class CategoriesFragment : BaseDialogFragment(), LevelTwoView.Listener, CategoriesLoader.Listener {

    /**
     * Set from the "isHome" argument in onCreateView and reset in onDestroyView; it chooses the
     * tracking action name and the flag passed to LevelThreeActivity.
     */
    private var isHome = false
    /**
     * Assigned only in createView, so hasCategories and loadCategories throw if called before the
     * view is created.
     */
    private lateinit var levelTwoView: LevelTwoView
    @Inject
    lateinit var contextConfigController: ContextConfigController
    @Inject
    lateinit var countryUtil: CountryStore

    private fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        levelTwoView = LevelTwoView(inflater, container, this, contextConfigController.contextConfig)
        return levelTwoView.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCategories()
    }

    fun hasCategories(): Boolean {
        // True once the grid has an adapter, because CategoryAdapter always counts its two header
        // cells.
        return levelTwoView.hasItems()
    }

    override fun onCategoriesLoaded(categoriesResponse: DalsaRexModel) {
        // Only a LevelTwoActivity host is told once categories arrive (it shows its content, it
        // does not leave). Other hosts just keep the shown grid.
        if (activity is LevelTwoActivity) {
            (activity as LevelTwoActivity).onShowContent()
        }
    }

    fun loadCategories() {
        // The loader sends its request from its own constructor, so no reference is kept; with a
        // null SearchHomeFragment, results go only to levelTwoView and this listener.
        CategoriesLoader(activity as FragmentActivity, levelTwoView, contextConfigController.contextConfig, countryUtil, this, null)
    }

    override fun onCategoryClick(path: String, animalType: String?, title: String) {
        // Example: isHome true and animalType "Dog" give action "app.categories.click: category"
        // with app.tab=categories and app.category=dog; isHome false, animalType null and title
        // "Toys" give the shopping action with only app.category=Toys.
        MobileCore.trackAction(if (isHome) "app.categories.click: category" else "app.shopping_categories.click: category",
            mutableMapOf<String, String>()
                .also {
                    if (isHome) it["app.tab"] =
                        "categories"
                    it["app.category"] =
                        animalType?.lowercase(Locale.getDefault()) ?: title
                }
        )
        LevelThreeActivity.start(activity as FragmentActivity, path, isHome, false)
    }

    override fun finishActivity() {}
    override fun onError() {
        showServerErrorAndFinish()
    }

    override fun onOffersFound(path: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before later
        // lifecycle steps use them.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a container no view is built, so onViewCreated and the category load do not run.
        if (container == null) return null
        isHome = arguments?.getBoolean("isHome") ?: false
        return createView(inflater, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isHome = false
    }

    companion object {

        fun create() = CategoriesFragment()

        fun newInstance() = CategoriesFragment()
    }
}
