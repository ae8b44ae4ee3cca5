/*
 * Describes one country's menu: its locale, name, image sizes, URL and category navigation.
 */
package de.belvevel.lib.api.model.magazine

data class Countries(
    val image: ImageSizesHashMap,
    val locale: String,
    val name: String,
    val navigation: Navigation,
    val url: String
)
