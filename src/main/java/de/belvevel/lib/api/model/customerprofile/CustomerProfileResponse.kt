/*
 * Customer profile in which every field is nullable, so any may be absent; dates are kept as raw
 * strings, and churnFactorUntilDates is a plain string list rather than the ChurnFactorUntilDates
 * type, while pet, eligibility, saving plan and opt-ins are nested types.
 */
package de.belvevel.lib.api.model.customerprofile

data class CustomerProfileResponse(
    val avgSales: Int?,
    val cfPct: List<Int>?,
    val churnFactorPercentiles: List<Int>?,
    val churnFactorUntilDates: List<String>?,
    val petProfile: PetProfile?,
    val cohort: String?,
    val customerType: String?,
    val eligibility: Eligibility?,
    val firstOrderDate: String?,
    val isActive: Boolean?,
    val isProfitable: Boolean?,
    val isRegistered: Boolean?,
    val lastOrderDate: String?,
    val optins: List<Optin>?,
    val orderCount: Int?,
    val registrationDate: String?,
    val registrationSiteId: Int?,
    val resellerType: String?,
    val savingPlan: SavingPlan?,
    val sitesBehavioralId: List<String>?,
    val stage: String?
)
