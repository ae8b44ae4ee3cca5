/*
 * Maps one flat JSON object into a data class, with Jackson binding each property through an
 * explicit snake_case key; unlike the tree nodes beside it, this object holds no nested objects.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored and every property is nullable, so a missing key yields null rather
 * than a failed read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Children(
    @JsonProperty("count")
    val count: Int?,
    @JsonProperty("display")
    val display: String?,
    @JsonProperty("group_title")
    val group_title: String?,
    @JsonProperty("name")
    val name: String?,
    @JsonProperty("parent_group_title")
    val parent_group_title: String?,
    @JsonProperty("path")
    val path: String?,
    @JsonProperty("picture")
    val picture: String?,
    @JsonProperty("product_id")
    val product_id: Int?,
    @JsonProperty("redirect")
    val redirect: Boolean?,
    @JsonProperty("search_title")
    val search_title: String?,
    @JsonProperty("target_url")
    val target_url: String?,
    @JsonProperty("shop_identifier")
    val shop_identifier: Int?
)
