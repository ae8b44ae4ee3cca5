/*
 * Each extension maps a PetModel list to one field, keeping the input order, so empty input gives
 * an empty list; JvmName makes Java callers see these as PetModelKt statics.
 */
@file:JvmName("PetModelKt")

package de.belvevel.lib.api.model.petprofile

fun List<PetModel>.getIdList(): List<Int> {
    val resList = mutableListOf<Int>()
    for (pet in this) {
        resList.add(pet.id)
    }
    return resList
}

fun List<PetModel>.getKeyList(): List<String> {
    val resList = mutableListOf<String>()
    for (pet in this) {
        resList.add(pet.key)
    }
    return resList
}

fun List<PetModel>.getTranslationList(): List<String> {
    val resList = mutableListOf<String>()
    for (pet in this) {
        resList.add(pet.translation)
    }
    return resList
}
