/*
 * Holds a picture's detail and thumbnail strings, both non-null, and Jackson ignores any other
 * fields.
 */
package de.belvevel.lib.api.model.deliverystate

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ProductPicture(
    @JsonProperty("detail")
    val detail: String,
    @JsonProperty("thumbnail")
    val thumbnail: String
)
