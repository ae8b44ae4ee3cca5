package app.petprofile

import de.bitiba.R

/**
 * The picture shown for a pet that has none of its own, by pet type.
 */
object PetDefaultImages {

    @JvmStatic
    fun getDefaultImage(petTypeId: Int): Int = when (petTypeId) {
        PetStrings.PetTypeId.DOG.id -> R.drawable.dog
        PetStrings.PetTypeId.CAT.id -> R.drawable.cat
        else -> R.drawable.allpets
    }
}
