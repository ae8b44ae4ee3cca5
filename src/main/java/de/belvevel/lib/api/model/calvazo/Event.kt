package de.belvevel.lib.api.model.calvazo

// General
data class Event(
    // client/system settings
    val event_source: String,
    val provider: String,
    val cid: Int?,
    val client_name: String,
    val client_os: String,
    val client_version: String,
    val client_timestamp_utc: Long,
    val language: String,

    // Site
    val site: String,
    val site_id: Int,

    // User/device settings
    val uid: String?,

    // Artikel
    val article_id: Int?,
    val variant_id: Int?,

    // Page data
    val page_type: String,
    val page_id: String?,
    val count_previous: Int?,
    val count: Int?,

    // Current module
    val layout: String,
    val ct: String?,
    val i: Int?,
    val item_category: String?,
    val psid: Int?,
    val q: String,

    // Search
    val t: String?,
    val trigger: String,
    val type: String,
    val facets: List<CalvazoTrackingFilter>?,

    // Filters
    val applied_facet: CalvazoTrackingFilter?,
    val removed_facet: CalvazoTrackingFilter?,
    val sort: String
)
