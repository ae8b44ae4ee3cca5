/*
 * Describes one magazine category with its image sizes and subcategories, and is Serializable for
 * Java serialization.
 */
package de.belvevel.lib.api.model.magazine

import java.io.Serializable

data class Category(
    val cat_id: Int,
    val image: ImageSizesHashMap,
    val name: String,
    val subcategories: List<Subcategory>,
    val url: String
) : Serializable
