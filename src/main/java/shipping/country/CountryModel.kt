/*
 * Holds a country's display name, short code and flag drawable resource id.
 */
package shipping.country

data class CountryModel(val country: String, val shortName: String, val image: Int)
