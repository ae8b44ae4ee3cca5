/*
 * Holds one pet's profile from the API, Serializable so it can be passed whole, and derives
 * birthday facts from the nullable birthday. Each birthday method reads the current clock and
 * delegates the date arithmetic to DateUtils.
 */
package de.belvevel.lib.api.model.petprofile.profile

import de.belvevel.lib.api.model.petprofile.PetModel
import app.imageurl.DateUtils
import java.io.Serializable
import java.util.Date
import java.util.Locale

data class PetProfileResponse(
    val id: Long,
    val name: String,
    val nickname: String?,
    val petType: PetModel,
    val breed: PetModel?,
    val breedDescription: String?,
    val healthcares: List<PetModel>?,
    val birthday: Long?,
    val isDead: Boolean,
    val gender: String?,
    val favouriteFoodBrands: List<PetModel>?,
    val foodBrandDescription: String?,
    val description: String?,
    val storyTelling: String,
    val species: String?,
    val birthdayMessage: String?,
    val isGDPRConsent: Boolean,
    val isPicturesConsent: Boolean,
    val assets: List<Asset>?
) : Serializable {

    fun daysToBirthday(): Int {
        birthday?.let {
            // Adds one to the DateUtils day count; with no birthday, the fallback of 99 is
            // returned instead.
            return DateUtils.daysBetween(System.currentTimeMillis(), it) +1
        }
        // no birthday known
        return 99
    }

    fun getBirthdayDate(locale: Locale): String{
        birthday?.let {
            val date = DateUtils.formatDate(it)
            return DateUtils.formatDateShort(date, locale)
        }
        // Without a birthday, today's Date string is formatted instead, so the result is never
        // empty.
        return DateUtils.formatDateShort(Date().toString(), locale)
    }

    fun hasBirthdaySoon(): Boolean {
        birthday?.let {
            val monthsDiff: Int =
                DateUtils.monthsBetween(System.currentTimeMillis(), it)
            // A difference of 0, 1 or 2 months counts as soon; 3 or negative does not, and a
            // birthday today is excluded.
            return monthsDiff in 0..2 && !(hasBirthdayToday())
        }
        return false
    }

    fun hasBirthdayToday(): Boolean {
        birthday?.let {
            return DateUtils.isSameMonthAndDay(it, System.currentTimeMillis())
        }
        return false
    }
}
