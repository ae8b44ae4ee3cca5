/*
 * Combines the Brands, Breeds and Healthcares groupings with a flat PET_TYPES list of PetModel
 * entries.
 */
package de.belvevel.lib.api.model.petprofile.catalog

import de.belvevel.lib.api.model.petprofile.PetModel

data class PetCatalogResponse(
    val BRANDS: Brands,
    val BREEDS: Breeds,
    val HEALTHCARES: Healthcares,
    val PET_TYPES: List<PetModel>
)
