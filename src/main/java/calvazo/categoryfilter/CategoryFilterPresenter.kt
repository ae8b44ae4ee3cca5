/*
 * Turns the category list into a tree for the filter view and rebuilds it each time a category is
 * tapped. The tree is built in one of two ways. The full tree holds every category collapsed. The
 * filtered tree keeps only the chain from a top-level category down to the tapped one, with that
 * category's whole subtree below it. A tap updates the global search category and the result
 * count, starts a reload of results, schedules a tracking event and shows a new tree.
 * `selectedNode` is filled in as a side effect of building the full tree, so `refreshFilter`
 * builds that tree before it selects the preset key. The response saved in `onSuccess` is later
 * read by `refreshFilter` for the document count.
 */
package calvazo.categoryfilter

import android.content.Context
import app.core.CountryStore
import app.core.FeatureFlags2
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.calvazo.All
import de.belvevel.lib.api.model.calvazo.Child
import de.belvevel.lib.api.model.calvazo.Event
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.presentation.search.categoryfilter.CalvazoCategoryFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import treeview.CategoryTreeNode
import search.SearchFilters
import search.SearchRepository
import search.SearchTrackingHelper
import search.SearchTracker
import java.util.Date

class CategoryFilterPresenter internal constructor(private val filterView: CalvazoCategoryFilterView,
                                                   private val resultManager: SearchRepository,
                                                   private val categories: List<All>,
                                                   private val selectedKey: String?,
                                                   private val contextConfig: ContextConfig,
                                                   private val countryUtil: CountryStore) : SearchRepository.ResponseListener {

    /**
     * Assigned only while the full tree is built, to the last node whose search title equals
     * `selectedKey`; it is never cleared back to null.
     */
    private var selectedNode: CategoryTreeNode? = null

    // Collects the search titles of the given node and all its non-root ancestors.
    private fun buildCategoryMap(
            selectedNode: CategoryTreeNode?): MutableMap<String, CategoryFilterNode> {
        var node = selectedNode
        // Insertion order runs from the given node upward, so selecting C under B under A gives
        // keys C, B, A. A repeated search title overwrites the earlier entry.
        val categoryTitles = LinkedHashMap<String, CategoryFilterNode>()
        while (node != null) {
            // The root is skipped; every other node's value is cast to `CategoryFilterNode`, so
            // any other value type would throw a ClassCastException.
            if (!node.isRoot()) {
                val filterNode = node.value as CategoryFilterNode
                val searchTitle = filterNode.searchTitle
                if (searchTitle != null) {
                    categoryTitles[searchTitle] = filterNode
                }
            }
            node = node.parent
        }
        return categoryTitles
    }

    // Builds a tree that only contains the path to the selected category, with the full subtree below it.
    private fun buildFilteredTree(context: Context,
                                  categoryTitles: MutableMap<String, CategoryFilterNode>): CategoryTreeNode {
        val root = CategoryTreeNode.root()
        for (main in categories) {
            if (categoryTitles.containsKey(main.search_title)) {
                val node = CategoryFilterNode(main.level, main.count,
                        main.title, main.search_title, main.child)
                val parentTreeNode = CategoryTreeNode(node).setBinder(CategoryNodeViewBinder(context))
                parentTreeNode.setExpanded(true)
                parentTreeNode.setVisible(true)
                parentTreeNode.setSelectable(true)
                root.addChild(parentTreeNode)

                // The map passed in is consumed here and also by `addFilteredChildNodes`, so a
                // caller must not reuse it. While the map still has titles, only the matching
                // children are added. Once it is empty, the last node on the path gets its full
                // subtree. Example: {C, B, A} drops A here, B one level down and C below that, and
                // C's children are then added in full.
                categoryTitles.remove(main.search_title)
                if (categoryTitles.isEmpty()) {
                    addChildNodes(context, parentTreeNode, node.children)
                } else {
                    addFilteredChildNodes(context, parentTreeNode, node.children, categoryTitles)
                }
            }
        }
        return root
    }

    /**
     * Recursively adds every descendant as visible, collapsed and not selectable, and records
     * `selectedNode` for a key match at any depth.
     */
    private fun addChildNodes(context: Context,
                              parentTreeNode: CategoryTreeNode,
                              children: List<Child>?) {
        if (children == null) {
            return
        }

        for (childCategory in children) {
            val childNode = CategoryFilterNode(childCategory.level,
                    childCategory.count, childCategory.title,
                    childCategory.search_title, childCategory.child)
            val childTreeNode = CategoryTreeNode(childNode).setBinder(CategoryNodeViewBinder(context))
            childTreeNode.setVisible(true)
            childTreeNode.setSelectable(false)
            childTreeNode.setExpanded(false)
            parentTreeNode.addChild(childTreeNode)

            if (selectedKey != null && childNode.searchTitle == selectedKey) {
                selectedNode = childTreeNode
            }

            addChildNodes(context, childTreeNode, childNode.children)
        }
    }

    private fun addFilteredChildNodes(
            context: Context,
            parentTreeNode: CategoryTreeNode,
            children: List<Child>?,
            categoryTitles: MutableMap<String, CategoryFilterNode>) {
        // A null child list ends this branch of the descent.
        children ?: return

        // Children whose title is not in the map are dropped, so siblings off the path disappear.
        // If two children share a title, only the first matches, because the first match removes
        // the title.
        for (child in children) {
            val categoryTitle = child.search_title
            if (categoryTitles.containsKey(categoryTitle)) {
                val childNode = CategoryFilterNode(child.level, child.count, child
                        .title, child.search_title, child.child)
                val childTreeNode = CategoryTreeNode(childNode).setBinder(CategoryNodeViewBinder(context))
                childTreeNode.setExpanded(true)
                childTreeNode.setVisible(true)
                childTreeNode.setSelectable(true)
                parentTreeNode.addChild(childTreeNode)

                categoryTitles.remove(child.search_title)
                if (categoryTitles.isEmpty()) {
                    addChildNodes(context, childTreeNode, childNode.children)
                } else {
                    addFilteredChildNodes(context, childTreeNode, childNode.children, categoryTitles)
                }
            }
        }
    }

    /**
     * Tapping a node that is already selected counts as a deselection. The count and the search
     * category then fall back to the parent. If the parent is the root, they fall back to the sum
     * of all top-level counts with an empty category. Otherwise the node's own count is used, and
     * a null count becomes 0.
     */
    private fun updateResultCount(node: CategoryTreeNode) {
        var count: Int
        if (node.isSelected()) {
            val parent = node.parent
            if (parent != null && !parent.isRoot()) {
                val filterNode = parent.value as CategoryFilterNode
                count = filterNode.count ?: 0
                val searchTitle = filterNode.searchTitle
                if (searchTitle != null) {
                    SearchFilters.setSearchParams(c = searchTitle)
                }
            } else {
                count = 0
                for (main in categories) {
                    val categoryCount = main.count
                    // `?: continue` skips top-level categories whose count is null, e.g. counts
                    // 10, null and 5 add up to 15.
                    count += categoryCount ?: continue
                }
                SearchFilters.setSearchParams(c = "")
            }
        } else {
            val filterNode = node.value as CategoryFilterNode
            count = filterNode.count ?: 0
            val searchTitle = filterNode.searchTitle
            if (searchTitle != null) {
                SearchFilters.setSearchParams(c = searchTitle)
            }
        }

        filterView.showResultCount(count)
    }

    private fun sendTrackingEvent(node: CategoryTreeNode, action: String) {

        // Nothing is sent when the view has no context.
        if (filterView.getContext() != null) {
            val deviceId = FeatureFlags2.getCustomerId(filterView.getContext())
            val version = 0
            val timestamp = Date().time
            val language = countryUtil.getCurrentCountry().getLanguage()
            val domain = countryUtil.getCurrentCountry().getDomain()
            val country = countryUtil.getCurrentCountry().getId()
            val sessionId = SearchTrackingHelper.getSearchSessionId(filterView.getContext())
            val searchType = SearchTrackingHelper.getSearchSubtypeOrNull()
            val searchTerm = SearchFilters.getQuery()
            val category: String?
            category = if (action == "category_selected")
                SearchTrackingHelper.normalizeOrNull((node.value as CategoryFilterNode).searchTitle)
            else
                SearchTrackingHelper.normalizeOrNull(
                        (node.value as CategoryFilterNode).searchTitle?.substringBefore("|"))
            val platform = SearchTracker.getSearchType()
            val searchActions = SearchTrackingHelper.getTrackingFilters()
            val searchFilter1 = SearchTrackingHelper.getPrimaryFilter()
            val searchFilter2 = SearchTrackingHelper.getSecondaryFilter()
            val sortOrder = SearchFilters.getSortOrder()

            // The arguments are positional, so their order must match the `Event` constructor
            // exactly.
            val event = Event("mobile", "calvazo", version, "", "Android", "", timestamp,
                    language, domain, country, deviceId, null, null, "category_filter", sessionId,
                    null, null, "", searchType, null, null, null, searchTerm, category, platform,
                    action, searchActions, searchFilter1, searchFilter2, sortOrder)
            val calvazoEventBody = CalvazoEventBody(event)
            SearchTrackingHelper.sendTrackingEvent(calvazoEventBody, filterView.getContext(),
                    contextConfig)
        }
    }

    /**
     * `updateResultCount` runs first so the search category is already set when
     * `loadDefaultResults` reloads. The selection state is read before the tree is rebuilt, and
     * the rebuilt tree replaces the tapped node.
     */
    internal fun onNodeSelected(node: CategoryTreeNode) {
        updateResultCount(node)
        resultManager.loadDefaultResults(this)
        if (node.isSelected()) {
             SearchTrackingHelper.runDelayedOnMain(filterView.getContext()) { sendTrackingEvent(node, "category_deselected") }
            val parent = node.parent
            if (parent != null && !parent.isRoot()) {
                // For a deselection the path is rebuilt from the parent, so the parent becomes the
                // deepest expanded level again.
                val categoryTitles = buildCategoryMap(parent)
                filterView.showCategoryTree(buildFilteredTree(filterView.getContext(), categoryTitles))
            } else if (parent != null && parent.isRoot()) {
                filterView.showCategoryTree(buildRootNode(filterView.getContext()))
            }

        } else {
            val categoryTitles = buildCategoryMap(node)
             SearchTrackingHelper.runDelayedOnMain(filterView.getContext()) { sendTrackingEvent(node, "category_selected") }
            filterView.showCategoryTree(buildFilteredTree(filterView.getContext(), categoryTitles))
        }
    }

    /**
     * Builds the full tree with every node visible, collapsed and not selectable. As side effects
     * it shows the summed top-level count and updates `selectedNode`.
     */
    internal fun buildRootNode(context: Context): CategoryTreeNode {
        val root = CategoryTreeNode.root()
        var count = 0
        for (main in categories) {
            val categoryCount = main.count
            count += categoryCount ?: continue
        }
        for (main in categories) {
            val childNode = CategoryFilterNode(main.level, main.count, main.title,
                    main.search_title, main.child)
            val treeNode = CategoryTreeNode(childNode).setBinder(CategoryNodeViewBinder(context))
            treeNode.setVisible(true)
            treeNode.setSelectable(false)
            treeNode.setExpanded(false)
            root.addChild(treeNode)

            if (selectedKey != null && childNode.searchTitle == selectedKey) {
                selectedNode = treeNode
            }

            addChildNodes(context, treeNode, childNode.children)
        }
        filterView.showResultCount(count)
        return root
    }

    fun refreshFilter() {

        // When a key is preset, the full tree is built only to locate `selectedNode` and is then
        // discarded. `onNodeSelected` shows the filtered tree instead. If no node matches the key,
        // no tree is shown here.
        if (selectedKey != null && selectedKey.isNotEmpty()) {
            buildRootNode(filterView.getContext())
            if (selectedNode != null) {
                onNodeSelected(selectedNode!!)
            }
        } else {
            filterView.showCategoryTree(buildRootNode(filterView.getContext()))
        }


        // If a response has been stored, its `docs_count` overrides the count shown by the
        // tree-building steps above.
        val docsCount = if (CalvazoResultActivity.getCalvazoResponse() != null)
            CalvazoResultActivity.getCalvazoResponse()!!.pagination
        else
            null
        if (docsCount != null) {
            filterView.showResultCount(docsCount.docs_count)

        }
    }

    override fun onSuccess(response: CalvazoResponse) {
        // The response is stored statically, which lets a later `refreshFilter` read its
        // pagination.
        CalvazoResultActivity.setCalvazoResponse(response)
    }

    override fun onError(loadMore: Boolean, failureMessage: String, type: String) {
        // Every load failure shows the empty state; the failure details are ignored.
        filterView.showNoResults()
    }

}
