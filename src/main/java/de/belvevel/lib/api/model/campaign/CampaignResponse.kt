/*
 * Wraps an optional list of three-level string-keyed maps whose innermost values are campaigns.
 */
package de.belvevel.lib.api.model.campaign

data class CampaignResponse(
    val campaigns: List<Map<String, Map<String, Map<String, ActiveCampaign>>>>?
)
