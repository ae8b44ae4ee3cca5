/*
 * Holds one non-nullable PetModel list for each of seven categories, BIRD, CAT, DOG, FISH, HORSE,
 * OTHER and SMALL_PET.
 */
package de.belvevel.lib.api.model.petprofile.catalog

import de.belvevel.lib.api.model.petprofile.PetModel

data class Brands(
    val BIRD: List<PetModel>,
    val CAT: List<PetModel>,
    val DOG: List<PetModel>,
    val FISH: List<PetModel>,
    val HORSE: List<PetModel>,
    val OTHER: List<PetModel>,
    val SMALL_PET: List<PetModel>
)
