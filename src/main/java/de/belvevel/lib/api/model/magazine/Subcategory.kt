/*
 * Describes a subcategory with its id, image sizes, name and URL, and is Serializable.
 */
package de.belvevel.lib.api.model.magazine

import java.io.Serializable

data class Subcategory(
    val cat_id: Int,
    val image: ImageSizesHashMap,
    val name: String,
    val url: String
) : Serializable
