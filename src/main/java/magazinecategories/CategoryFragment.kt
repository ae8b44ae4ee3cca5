/*
 * Shows the magazine's categories, fetched from the magazine service of the current context
 * configuration. After the view is inflated, onViewCreated prepares the grid, registers this
 * fragment as the view's action listener and starts the request. The asynchronous result either
 * fills in the header image and categories or takes the server-error path. Taps come back from the
 * view through onCategorySelected and go to the listener set with setListener, if any.
 */
package magazinecategories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.MagazineClient
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.HttpClientFactory
import app.dialog.BaseDialogFragment
import de.bitiba.R
import de.belvevel.lib.api.model.magazine.Category
import de.belvevel.lib.api.model.magazine.MenuExportV4
import de.belvevel.lib.presentation.magazine.categories.MagazineCategoriesView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import dagger.android.support.AndroidSupportInjection as FragmentInjector

/**
 * The magazine's categories as a grid under the magazine's header image, loaded from the magazine
 * menu export of the current shop. A tapped category goes to the listener.
 */
class CategoryFragment : BaseDialogFragment(), CategoryListContract.CategoryActionListener {

    /**
     * Both must be set before onViewCreated, since loadCategories reads them and an unset lateinit
     * property throws on access.
     */
    lateinit var contextConfigController: ContextConfigController
    lateinit var countryUtil: CountryStore

    private lateinit var categoriesView: MagazineCategoriesView
    private var listener: CategoryFragmentListener? = null

    companion object {
        fun get() = CategoryFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, ahead of every later lifecycle step.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root is a MagazineCategoriesView.
        categoriesView = inflater.inflate(R.layout.fragment_magazine_categories, container, false) as MagazineCategoriesView
        return categoriesView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid and the action listener are set up before the request starts, so a result that
        // arrives later lands in a ready view.
        categoriesView.setupGrid()
        categoriesView.setActionListener(this)
        loadCategories()
    }

    fun setListener(listener: CategoryFragmentListener) {
        this.listener = listener
    }

    override fun onCategorySelected(category: Category) {
        // With no listener set, the tap is dropped.
        listener?.onCategoryClicked(category)
    }

    private fun loadCategories() {
        val contextConfig = contextConfigController.contextConfig
        // A shop without a magazine has nothing to show here.
        val magazineService = contextConfig.services.magazineService
        if (magazineService == null) {
            showServerErrorAndFinish()
            return
        }
        MagazineClient(magazineService, HttpClientFactory.createClient())
                .getMenuExport(countryUtil.currentCountry.id, contextConfig.website.languageAndRegion)
                .enqueue(object : Callback<MenuExportV4> {
                    override fun onResponse(call: Call<MenuExportV4>, response: Response<MenuExportV4>) {
                        // The response can arrive after the fragment has left its activity; it is
                        // then dropped instead of touching the view or showing an error.
                        if (!isAdded) {
                            return
                        }
                        val countries = response.body()?.countries
                        // Success needs both a 2xx status and a body with countries; an error
                        // status, a missing body or a missing countries field takes the error
                        // path.
                        if (response.isSuccessful && countries != null) {
                            categoriesView.loadHeaderImage(countries.image)
                            categoriesView.setMagazineCategories(countries.navigation.categories)
                        } else {
                            showServerErrorAndFinish()
                        }
                    }

                    override fun onFailure(call: Call<MenuExportV4>, t: Throwable) {
                        // A network or parsing failure ends the same way as an error response, but
                        // only while the fragment is still added.
                        if (isAdded) {
                            showServerErrorAndFinish()
                        }
                    }
                })
    }

    interface CategoryFragmentListener {
        fun onCategoryClicked(category: Category)
    }
}
