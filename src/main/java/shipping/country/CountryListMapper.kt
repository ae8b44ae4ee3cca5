/*
 * Builds the ordered country list for a shipping-country response from a fixed table of code, name
 * and flag, filled once on first use. The default country comes first, then the other response
 * countries in response order. Each entry copies the table model but takes the response's
 * translated name, and codes missing from the table or entries without a translation are dropped.
 */
package shipping.country

import de.bitiba.R
import de.belvevel.lib.api.model.cart.shippingcountry.ShippingCountryResponse

import java.util.HashMap
import java.util.LinkedList

object CountryListMapper {

    /**
     * Keys are the short names the response uses, which are not always ISO codes: Austria is "A",
     * Germany "D", and regions such as Corsica have their own code.
     */
    private val countriesByCode = HashMap<String, CountryModel>()

    init {
        loadCountries()
    }

    private fun loadCountries() {
        // The emptiness check makes a second call leave the table as it is.
        if (countriesByCode.isEmpty()) {
            countriesByCode["A"] = CountryModel("Austria", "A", R.drawable.flag_at)
            countriesByCode["E1"] = CountryModel("Balearic_Islands", "E1", R.drawable.flag_es)
            countriesByCode["BE"] = CountryModel("Belgium", "BE", R.drawable.flag_be)
            countriesByCode["BG"] = CountryModel("Bulgaria", "BG", R.drawable.flag_at)
            countriesByCode["E3"] = CountryModel("Canary_Islands", "E3", R.drawable.flag_es)
            countriesByCode["F2"] = CountryModel("Corsica", "F2", R.drawable.flag_fr)
            countriesByCode["HR"] = CountryModel("Croatia", "HR", R.drawable.flag_hr)
            countriesByCode["CZ"] = CountryModel("Czech Republic", "CZ", R.drawable.flag_cz)
            countriesByCode["DK"] = CountryModel("Denmark", "DK", R.drawable.flag_dk)
            countriesByCode["EE"] = CountryModel("Estonia", "EE", R.drawable.flag_ee)
            countriesByCode["FI"] = CountryModel("Finland", "FI", R.drawable.flag_fi)
            countriesByCode["F"] = CountryModel("France", "F", R.drawable.flag_fr)
            countriesByCode["D"] = CountryModel("Germany", "D", R.drawable.flag_de)
            countriesByCode["GB"] = CountryModel("Great Britain", "GB", R.drawable.flag_gb)
            countriesByCode["GR"] = CountryModel("Greece", "GR", R.drawable.flag_gr)
            countriesByCode["HU"] = CountryModel("Hungary", "HU", R.drawable.flag_hu)
            countriesByCode["IE"] = CountryModel("Ireland", "IE", R.drawable.flag_ie)
            countriesByCode["I"] = CountryModel("Italy", "I", R.drawable.flag_it)
            countriesByCode["LV"] = CountryModel("Latvia", "LV", R.drawable.flag_lv)
            countriesByCode["FL"] = CountryModel("Liechtenstein", "FL", R.drawable.flag_li)
            countriesByCode["LT"] = CountryModel("Lithuania", "LT", R.drawable.flag_lt)
            countriesByCode["LU"] = CountryModel("Luxemburg", "LU", R.drawable.flag_lu)
            countriesByCode["MC"] = CountryModel("Monaco", "MC", R.drawable.flag_mc)
            countriesByCode["G2"] = CountryModel("Northern_Ireland", "G2", R.drawable.flag_gb)
            countriesByCode["NO"] = CountryModel("Norway", "NO", R.drawable.flag_no)
            countriesByCode["NL"] = CountryModel("Netherlands", "NL", R.drawable.flag_nl)
            countriesByCode["PL"] = CountryModel("Poland", "PL", R.drawable.flag_pl)
            countriesByCode["PT"] = CountryModel("Portugal", "PT", R.drawable.flag_pt)
            countriesByCode["RO"] = CountryModel("Romania", "RO", R.drawable.flag_ro)
            countriesByCode["SK"] = CountryModel("Slovakia", "SK", R.drawable.flag_sk)
            countriesByCode["SL"] = CountryModel("Slovenia", "SL", R.drawable.flag_si)
            countriesByCode["E2"] = CountryModel("Spain", "E2", R.drawable.flag_es)
            countriesByCode["SE"] = CountryModel("Sweden", "SE", R.drawable.flag_se)
            countriesByCode["CH"] = CountryModel("Switzerland", "CH", R.drawable.flag_ch_de)
            // Two Swiss entries use different codes and flags, and the distinct keys keep both.
            countriesByCode["C2"] = CountryModel("Switzerland", "C2", R.drawable.flag_ch_fr)
        }
    }

    /**
     * Returns an empty list when neither the default nor any listed country is both known and
     * translated. Example: default "D" named "Deutschland" with countries "A", "D", "XX" gives
     * Germany then Austria, because "D" is skipped as already present and "XX" is missing from the
     * table.
     */
    fun buildCountryList(countryResponse: ShippingCountryResponse): List<CountryModel> {
        val list = LinkedList<CountryModel>()

        // If the default country's translated name is null, it is not placed first, but it can
        // still appear later at its position among the listed countries.
        val countryModel = countriesByCode[countryResponse.defaultCountry.shortName]
        countryModel?.run {
            countryResponse.defaultCountry.translatedCountryName?.let { name ->
                val model = copy(country = name)
                list.add(model)
            }
        }

        countryResponse.countries.forEach {
            // Codes absent from the table are skipped, and because each kept code appears once,
            // the duplicate scan below covers at most 35 entries.
            countriesByCode[it.shortName]?.run {
                // countries already in the list (e.g. the default one) are not added twice
                if (!list.any { cm -> cm.shortName == it.shortName }) {
                    it.translatedCountryName?.let { name ->
                        val model = copy(country = name)
                        list.add(model)
                    }
                }
            }
        }
        return list
    }
}
