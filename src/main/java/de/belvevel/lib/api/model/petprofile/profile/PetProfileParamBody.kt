/*
 * Pet profile parameter body; every field has a default, so it can start empty and be filled in by
 * assignment.
 */
package de.belvevel.lib.api.model.petprofile.profile

import java.util.ArrayList

/**
 * isPicturesConsent is the only val and defaults to true, while GDPR consent defaults to false.
 */
data class PetProfileParamBody(
        var name: String = "",
        var nickname: String?=null,
        var petType: Int? = null,
        var breed: Int? = null,
        var breedDescription: String? = null,
        var species: String? = null,
        var birthday: String = "",
        var gender:String? = null,
        //optional parameter
        var favouriteFoodBrands: List<Int>? = null,
        var healthcares: List<Int>? = null,
        var foodBrandDescription: String? =null,
        var description: String? = null,
        var isGDPRConsent: Boolean = false,
        val isPicturesConsent: Boolean = true,
        var assets: ArrayList<AssetParam>? = null)
