/*
 * Immutable pet entry of id, key and translation, made Serializable so instances can go through
 * java.io object streams.
 */
package de.belvevel.lib.api.model.petprofile

import java.io.Serializable

data class PetModel(
    val id: Int,
    val key: String,
    val translation: String
) : Serializable
