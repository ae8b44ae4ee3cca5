/*
 * Has the same CAT and DOG shape as Breeds, with PetModel lists for healthcares.
 */
package de.belvevel.lib.api.model.petprofile.catalog

import de.belvevel.lib.api.model.petprofile.PetModel

data class Healthcares(
    val CAT: List<PetModel>,
    val DOG: List<PetModel>
)
