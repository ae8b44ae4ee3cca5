/*
 * Jackson-bound bonus points reply, holding a required balance with active, full and inactive
 * counts plus an optional list of dated expiring point amounts.
 */
package de.belvevel.lib.api.model.bonuspoints

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are ignored here and in both nested classes, so extra server fields do not
 * break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BalanceResponse(
    @JsonProperty("balance")
    val balance: Balance,
    @JsonProperty("expiringBonusPoints")
    val expiringBonusPoints: List<ExpiringBonusPointsObject>? = null,
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Balance(
        @JsonProperty("active")
        val active: Int,
        @JsonProperty("full")
        val full: Int,
        @JsonProperty("inactive")
        val inactive: Int,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ExpiringBonusPointsObject(
        @JsonProperty("date")
        val date: String? = null,
        @JsonProperty("balance")
        val balance: Int = 0
    )
}
