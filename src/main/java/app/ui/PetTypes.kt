/*
 * Maps pet types between PetType enum names, singular API names and plural names. It also keeps a
 * chosen and an inferred pet type as raw strings in a private SharedPreferences file named after
 * this object. Stored strings are converted only when read: getPetType picks the naming by
 * SearchModule, and getInferredPetType uses the plural form that keeps OTHER. Every accessor
 * accepts a null Context and then does nothing or returns an empty string.
 */
package app.ui

import android.content.Context
import android.content.Context.MODE_PRIVATE

object PetTypes {
    private const val INFERRED_PET_TYPE = "INFERRED_PET_TYPE"
    private const val PET_TYPE = "PET_TYPE"

    enum class PetType {
        BIRD,
        CAT,
        DOG,
        FISH,
        HORSE,
        SMALL_PET,
        OTHER,
    }

    enum class SearchModule {
        SEARCH_HOME,
        RECOMMENDATIONS,
        DEFAULT,
    }

    @JvmStatic
    fun clearInferredPetType(context: Context?) {
        // Putting null removes the key, so the next getInferredPetType read finds no stored value.
        context?.getSharedPreferences(PetTypes::class.java.simpleName, MODE_PRIVATE)?.edit()?.apply {
            putString(INFERRED_PET_TYPE, null)
            apply()
        }
    }

    /**
     * Guards PetType.valueOf, which throws for an unknown name; the match is case-sensitive, so
     * "dog" fails.
     */
    private fun isValidPetType(petTypeName: String): Boolean =
            PetType.values().any { it.name == petTypeName }


    /**
     * AQUATIC is the API name for FISH; any unrecognised name, including a lowercase one, falls to
     * OTHER.
     */
    fun fromApiName(type: String): PetType = when (type) {
        "DOG" -> PetType.DOG
        "CAT" -> PetType.CAT
        "SMALL_PET" -> PetType.SMALL_PET
        "AQUATIC" -> PetType.FISH
        "HORSE" -> PetType.HORSE
        "BIRD" -> PetType.BIRD
        else -> PetType.OTHER
    }

    /**
     * REPTILES and any unknown name both become OTHER, so "XYZ" turned to OTHER and back through
     * toPluralName comes out as "REPTILES".
     */
    fun fromPluralName(type: String): PetType = when (type) {
        "DOGS" -> PetType.DOG
        "CATS" -> PetType.CAT
        "RODENTS" -> PetType.SMALL_PET
        "FISH" -> PetType.FISH
        "BIRDS" -> PetType.BIRD
        "REPTILES" -> PetType.OTHER
        "HORSES" -> PetType.HORSE
        else -> PetType.OTHER
    }

    /**
     * Dispatches on the enum's name: SEARCH_HOME gets plurals with OTHER as REPTILES,
     * RECOMMENDATIONS gets plurals keeping OTHER, and DEFAULT gets API names.
     */
    fun toModuleSpecificName(module: SearchModule, name: String): String = when (module.name) {
        SearchModule.SEARCH_HOME.name -> toPluralName(name)
        SearchModule.RECOMMENDATIONS.name -> toPluralNameExcludingOther(name)
        else -> toApiName(name)
    }

    fun toApiName(type: String): String {
        // Invalid names and OTHER both leave this empty, so toApiName("OTHER") returns "".
        var petTypeApiName = ""
        if (isValidPetType(type)) {
            val petTypeName = PetType.valueOf(type).name
            petTypeApiName = when {
                petTypeName == PetType.DOG.name -> "DOG"
                petTypeName == PetType.CAT.name -> "CAT"
                petTypeName == PetType.SMALL_PET.name -> "SMALL_PET"
                petTypeName == PetType.FISH.name -> "AQUATIC"
                petTypeName == PetType.HORSE.name -> "HORSE"
                petTypeName == PetType.BIRD.name -> "BIRD"
                else -> ""
            }
        }
        return petTypeApiName
    }

    fun toPluralName(type: String): String {
        if (isValidPetType(type)) {
            val petTypeName = PetType.valueOf(type).name
            return when {
                petTypeName == PetType.DOG.name -> "DOGS"
                petTypeName == PetType.CAT.name -> "CATS"
                petTypeName == PetType.SMALL_PET.name -> "RODENTS"
                petTypeName == PetType.FISH.name -> "FISH"
                petTypeName == PetType.HORSE.name -> "HORSES"
                petTypeName == PetType.BIRD.name -> "BIRDS"
                // Only this variant turns OTHER into REPTILES; a name outside the enum still gives
                // "OTHER".
                petTypeName == PetType.OTHER.name -> "REPTILES"
                else -> "OTHER"
            }
        }
        return "OTHER"
    }

    fun toPluralNameExcludingOther(type: String): String {
        if (isValidPetType(type)) {
            val petTypeName = PetType.valueOf(type).name
            // Same as toPluralName, except that OTHER stays "OTHER" instead of becoming
            // "REPTILES".
            return when {
                petTypeName == PetType.DOG.name -> "DOGS"
                petTypeName == PetType.CAT.name -> "CATS"
                petTypeName == PetType.SMALL_PET.name -> "RODENTS"
                petTypeName == PetType.FISH.name -> "FISH"
                petTypeName == PetType.HORSE.name -> "HORSES"
                petTypeName == PetType.BIRD.name -> "BIRDS"
                else -> "OTHER"
            }
        }
        return "OTHER"
    }

    @JvmStatic
    fun getPetType(context: Context?, module: SearchModule): String {
        // If nothing is stored, DOG is assumed, so SEARCH_HOME yields "DOGS" and DEFAULT yields
        // "DOG".
        val petType = context?.getSharedPreferences(PetTypes::class.java.simpleName, MODE_PRIVATE)?.getString(PET_TYPE, "DOG")
        return petType?.let { toModuleSpecificName(module, it) } ?: ""
    }

    @JvmStatic
    fun getInferredPetType(context: Context?): String {
        val petType = context?.getSharedPreferences(PetTypes::class.java.simpleName, MODE_PRIVATE)?.getString(INFERRED_PET_TYPE, null)
        // There is no default here, so an unset inferred type yields an empty string.
        return petType?.let { toPluralNameExcludingOther(it) } ?: ""
    }

    @JvmStatic
    fun setInferredPetType(context: Context?, petType: String) {
        // The string is stored unvalidated, and apply writes asynchronously, unlike the commit in
        // FeedbackCardPrefs.
        context?.getSharedPreferences(PetTypes::class.java.simpleName, MODE_PRIVATE)?.edit()?.apply {
            putString(INFERRED_PET_TYPE, petType)
            apply()
        }
    }

    @JvmStatic
    fun setPetType(context: Context?, petType: String) {
        context?.getSharedPreferences(PetTypes::class.java.simpleName, MODE_PRIVATE)?.edit()?.apply {
            // A value that is not an enum name reads back as "OTHER" or as an empty string,
            // depending on the module.
            putString(PET_TYPE, petType)
            apply()
        }
    }
}
