package app.petprofile

/**
 * The texts of the pet profile screens. They come from the pet profile service's text
 * translations (labels, keyed by the names below); until those have arrived, or for a key they
 * lack, the English default is used.
 */
object PetStrings {

    /**
     * Replaced as a whole when the translations arrive.
     */
    @JvmStatic
    var labels: Map<String, String> = emptyMap()

    private val defaults = mapOf(
        "mandatory" to "Mandatory fields",
        "types" to "Type of pet",
        "species" to "Species",
        "name" to "Name",
        "nickname" to "Nickname",
        "breed" to "Breed",
        "birthday" to "Birthday",
        "gender" to "Gender",
        "picture" to "Picture",
        "favouriteFood" to "Favourite food brands",
        "save" to "Save",
        "birthdayPlaceholder" to "Select a date",
        "newPageDisclaimer" to "Your pet profile is used to show you products, articles and offers that suit your pet. You can edit or delete it at any time.",
        "genderMale" to "Male",
        "genderFemale" to "Female",
        "newPageTitle" to "New pet profile",
        "brandsInfo" to "You can choose up to three brands."
    )

    private fun label(key: String): String = labels[key] ?: defaults.getValue(key)

    val mandatory get() = label("mandatory")
    val types get() = label("types")
    val species get() = label("species")
    val name get() = label("name")
    val nickname get() = label("nickname")
    val breed get() = label("breed")
    val birthday get() = label("birthday")
    val gender get() = label("gender")
    val picture get() = label("picture")
    val favouriteFood get() = label("favouriteFood")
    val save get() = label("save")
    val birthdayPlaceholder get() = label("birthdayPlaceholder")
    val newPageDisclaimer get() = label("newPageDisclaimer")
    val genderMale get() = label("genderMale")
    val genderFemale get() = label("genderFemale")
    val newPageTitle get() = label("newPageTitle")
    val brandsInfo get() = label("brandsInfo")

    /**
     * The gender values the service stores (the enum names).
     */
    enum class Gender {
        FEMALE, MALE
    }

    /**
     * The pet types of the service's catalog, by their catalog id.
     */
    enum class PetTypeId(val id: Int) {
        DOG(1), CAT(2), SMALL_PET(3), HORSE(4), BIRD(5), FISH(6), OTHER(7);

        val typeId: Int get() = id
    }
}
