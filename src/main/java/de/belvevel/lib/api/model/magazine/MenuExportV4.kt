/*
 * Wraps a success flag together with the single, non-null Countries menu.
 */
package de.belvevel.lib.api.model.magazine

data class MenuExportV4(
    val countries: Countries,
    val success: Boolean
)
