/*
 * Holds PetModel lists for just two categories, CAT and DOG.
 */
package de.belvevel.lib.api.model.petprofile.catalog

import de.belvevel.lib.api.model.petprofile.PetModel

data class Breeds(
    val CAT: List<PetModel>,
    val DOG: List<PetModel>
)
