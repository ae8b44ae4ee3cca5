/*
 * Holds the list of categories that make up a country's navigation.
 */
package de.belvevel.lib.api.model.magazine

data class Navigation(
    val categories: List<Category>
)
