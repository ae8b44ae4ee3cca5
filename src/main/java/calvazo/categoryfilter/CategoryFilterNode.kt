package calvazo.categoryfilter

import de.belvevel.lib.api.model.calvazo.Child

/**
 * Immutable holder for one category filter entry; every property, including the children, is
 * nullable.
 */
data class CategoryFilterNode(
        val level : Int?,
        val count : Int?,
        val displayTitle: String?,
        val searchTitle: String?,
        val children: List<Child>?)
