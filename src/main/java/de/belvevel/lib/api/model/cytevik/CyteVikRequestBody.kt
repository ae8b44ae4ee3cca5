/*
 * Holds the feedback type, usability rating, free text, OS version and app version as required
 * non-null strings.
 */
package de.belvevel.lib.api.model.cytevik

data class CyteVikRequestBody(
    val feedback_type: String,
    val usability: String,
    val feedback: String,
    val os_version: String,
    val app_version: String,
)
