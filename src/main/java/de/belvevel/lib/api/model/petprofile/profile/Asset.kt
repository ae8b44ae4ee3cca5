/*
 * Immutable, serializable value holding an asset's key, visibility and URL.
 */
package de.belvevel.lib.api.model.petprofile.profile

import java.io.Serializable

data class Asset(val assetKey: String, val visibility: String, val url: String) : Serializable
