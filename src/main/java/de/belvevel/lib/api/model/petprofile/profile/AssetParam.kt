/*
 * Asset parameters default to a JPEG in CREATED state; only data can be reassigned.
 */
package de.belvevel.lib.api.model.petprofile.profile

data class AssetParam(
        val mimeType: String = "image/jpeg",
        val state: String = "CREATED",
        var data: String = "",
        val assetKey: String? = null
)
