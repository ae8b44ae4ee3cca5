/*
 * Holds the brand's fixed list of shop countries and the user's selected country. The constructor
 * builds the list once through loadCountries, which also fills a lookup map keyed by getName() and
 * picks the first entry as the fallback. getCurrentCountry reads the selection lazily from
 * SharedPreferences under "CurrentCountry", or derives one from the device locale through
 * findCountry when nothing is stored. setCurrentCountry writes the selection back and reports its
 * site id to analytics. Lookups that find no match return the first list entry.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.imageurl.ProductSummary;
import de.bitiba.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CountryStore {
    private SharedPreferences preferences;
    /**
     * Used only to report the site id when a country is set.
     */
    private Context context;

    private ArrayList<ProductSummary> countries;
    /**
     * Keyed by each entry's getName(); a later entry with the same name replaces an earlier one.
     */
    private HashMap<String, ProductSummary> countriesByCode;
    /**
     * First entry of the list, returned whenever a lookup finds no match.
     */
    private ProductSummary defaultCountry;

    /**
     * Null until a stored selection is read or setCurrentCountry runs.
     */
    private ProductSummary currentCountry;

    public CountryStore(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        loadCountries();
    }

    /**
     * Picks the list by brand flag, checking the primary brand first. If neither flag is set it
     * throws IllegalStateException, so constructing the store fails. Order matters: the first
     * entry becomes the fallback country, and findCountry returns the first match of each pass.
     * Several entries share a site id, so the id alone does not identify one entry.
     */
    protected static ProductSummary[] buildCountryList() {
        ProductSummary[] list;
        if (FeatureFlags2.isPrimaryBrand()) {
            list = new ProductSummary[] {
                    new ProductSummary( 2, "International", "petshop-com.example", R.drawable.flag_com, "en", ""),

                    new ProductSummary(33, "Österreich", "Osterreich", "petshop-at.example", R.drawable.flag_at, "de", "AT"),
                    new ProductSummary(2, "Босна и Херцеговина", "Bosna i Hercegovina", "petshop-com.example", R.drawable.flag_ba, "en", ""),
                    new ProductSummary(20, "Eesti", "animalstore-eu.example", R.drawable.flag_ee, "ru", "EE"),
                    new ProductSummary( 2, "Kosova", "petshop-com.example", R.drawable.flag_xk, "en", "XK"),
                    new ProductSummary(20, "Latvija", "animalstore-eu.example", R.drawable.flag_lv, "ru", "LV"),
                    new ProductSummary(20, "Lietuva", "animalstore-eu.example", R.drawable.flag_lt, "ru", "LT"),
                    new ProductSummary( 4, "Luxembourg", "petshop-fr.example", R.drawable.flag_lu, "fr", "LU"),
                    new ProductSummary( 2, "M\u0430\u043a\u0435\u0434\u043e\u043d\u0438\u0458\u0430", "Makedoniya", "petshop-com.example", R.drawable.flag_mk, "en", ""),
                    new ProductSummary(31, "Norge", "petshop-no.example", R.drawable.flag_no, "no", ""),
                    new ProductSummary( 2, "Србија", "Srbija", "petshop-com.example", R.drawable.flag_rs, "en", ""),

                    new ProductSummary(14, "Belgique", "petshop-be.example", R.drawable.flag_be, "fr", "BE"),
                    new ProductSummary(25, "Schweiz", "Schweiz", "petshop-ch.example", R.drawable.flag_ch_de, "de", "CH"),
                    new ProductSummary(25, "Suisse (fr)", "Schweiz (fr)", "petshop-ch.example", R.drawable.flag_ch_fr, "fr", "CH"),
                    new ProductSummary(16, "Česká republika", "Ceska republika", "petmarket-cz.example", R.drawable.flag_cz, "cs", "CZ"),
                    new ProductSummary( 1, "Deutschland", "petshop-de.example", R.drawable.flag_de, "de", ""),
                    new ProductSummary(21, "Danmark", "petshop-dk.example", R.drawable.flag_dk, "da", "DK"),
                    new ProductSummary(15, "España", "petshop-es.example", R.drawable.flag_es, "es", "ES"),
                    new ProductSummary(18, "Finland", "petshop-fi.example", R.drawable.flag_fi, "fi", ""),
                    new ProductSummary( 4, "France", "petshop-fr.example", R.drawable.flag_fr, "fr", ""),
                    new ProductSummary( 3, "United Kingdom", "petshop-co-uk.example", R.drawable.flag_gb, "en", "GB"),
                    new ProductSummary(11, "Ireland", "petshop-ie.example", R.drawable.flag_ie, "en", "IE"),
                    new ProductSummary(12, "Italia", "petshop-it.example", R.drawable.flag_it, "it", ""),
                    new ProductSummary( 7, "Nederland", "petshop-nl.example", R.drawable.flag_nl, "nl", ""),
                    new ProductSummary( 8, "Polska", "petshop-pl.example", R.drawable.flag_pl, "pl", ""),
                    new ProductSummary(26, "Sverige", "petshop-se.example", R.drawable.flag_se, "sv", "SE"),
                    
                    new ProductSummary(30, "България", "Bulgaria", "petshop-bg.example", R.drawable.flag_bg, "bg", ""),
                    new ProductSummary(22, "Magyarország", "petshop-hu.example", R.drawable.flag_hu, "hu", "HU"),
                    new ProductSummary(29, "Hrvatska", "petshop-hr.example", R.drawable.flag_hr, "hr", ""),
                    new ProductSummary(32, "Ελλάδα", "Ellada", "petshop-gr.example", R.drawable.flag_gr, "el", ""),
                    new ProductSummary(28, "Portugal", "petshop-pt.example", R.drawable.flag_pt, "pt", "PT"),  
                    new ProductSummary(24, "România", "petshop-ro.example", R.drawable.flag_ro, "ro", ""),
                    new ProductSummary(19, "Slovensko", "petmarket-sk.example", R.drawable.flag_sk, "sk", ""),
                    new ProductSummary(23, "Slovenija", "petmarket-si.example", R.drawable.flag_si, "sl", ""),
            };
        } else if (FeatureFlags2.isSecondaryBrand()) {
            list = new ProductSummary[] {
                new ProductSummary(101, "Deutschland", "petsupply-de.example", R.drawable.flag_de, "de", ""),
                new ProductSummary(103, "United Kingdom", "petsupply-co-uk.example", R.drawable.flag_gb, "en", "GB"),
                new ProductSummary(104, "France", "petsupply-fr.example", R.drawable.flag_fr, "fr", ""),
                new ProductSummary(107, "Nederland", "petsupply-nl.example", R.drawable.flag_nl, "nl", ""),
                new ProductSummary(108, "Polska", "petsupply-pl.example", R.drawable.flag_pl, "pl", ""),
                new ProductSummary(112, "Italia", "petsupply-it.example", R.drawable.flag_it, "it", ""),
                new ProductSummary(114, "Belgique", "petsupply-be.example", R.drawable.flag_be, "fr", "BE"),
                new ProductSummary(115, "España", "petsupply-es.example", R.drawable.flag_es, "es", "ES"),
                new ProductSummary(116, "Česká republika", "Ceska republika", "petsupply-cz.example", R.drawable.flag_cz, "cs", "CZ"),
                new ProductSummary(118, "Finland", "petsupply-fi.example", R.drawable.flag_fi, "fi", ""),
                new ProductSummary(121, "Danmark", "petsupply-dk.example", R.drawable.flag_dk, "da", "DK"),
                new ProductSummary(125, "Schweiz", "petsupply-ch.example", R.drawable.flag_ch, "de", "CH"),
                new ProductSummary(126, "Sverige", "petsupply-se.example", R.drawable.flag_se, "sv", "SE"),
            };
        } else {
            throw new IllegalStateException("Neither petshop nor petsupply app - which countries to create?");
        }
        return list;
    }
    
    /**
     * Builds the label from getUrl() and the language named by getCode(), written in that same
     * language; for code "de" the second part is "Deutsch".
     */
    public static String getCountryLabel(ProductSummary country) {
        Locale locale = new Locale(country.getCode());
        return country.getUrl() + " - " + locale.getDisplayName(locale);
    }

    /**
     * Builds the list and the lookup map only on the first call. Later calls return the same
     * mutable list, so a caller that sorts or edits it changes what findCountry and
     * getCountriesExcept iterate over.
     */
    public ArrayList<ProductSummary> loadCountries()
    {
        if (countries==null)
        {
            ProductSummary[] list = buildCountryList();
            // Copied into an ArrayList so the cached list is resizable, unlike the fixed-size view
            // from Arrays.asList.
            countries = new ArrayList<>(Arrays.asList(list));
            countriesByCode = new HashMap<>();
            for (ProductSummary country : countries) {
                countriesByCode.put(country.getName(), country);
            }
            defaultCountry = countries.get(0);
        }

        return countries;
    }

    /**
     * Returns every country whose getName() differs from all the given ones. A null name on either
     * side never matches, so entries with a null name are always kept.
     */
    public List getCountriesExcept(ProductSummary... countries) {
        ArrayList res = new ArrayList();
        for (ProductSummary country : loadCountries()) {
            boolean add = true;
            for (ProductSummary except : countries) {
                if (except.getName()!=null && country.getName()!=null && except.getName().equals(country.getName())) {
                    add = false;
                }
            }
            if (add) {
                res.add(country);
            }
        }
        return res;
    }

    /**
     * Looks up by the getName() key. An unknown or null key yields the fallback country rather
     * than null.
     */
    public ProductSummary getCountryByCode(String code) {
        if (countriesByCode.containsKey(code)) {
            return countriesByCode.get(code);
        }
        return defaultCountry;
    }


    /**
     * Matches a locale against the list in passes of falling strictness, each returning the first
     * hit in list order: language and region, then region alone, then language with an empty
     * group, then language alone, then the fallback. Both arguments must be non-null. Example with
     * the primary list: de/AT matches Österreich in the first pass. en/US finds no region match
     * and reaches the third pass, which returns the first "en" entry with an empty group,
     * International.
     */
    public ProductSummary findCountry(String languageCode, String countryCode) {
        // Dutch in Belgium goes to the Nederland entry instead of the French-language Belgique
        // one; if that key is absent, the fallback comes back.
        if (languageCode.equals("nl") && countryCode.equals("BE")) {
            return getCountryByCode("Nederland");
        }
        // The key check keeps this case from returning the fallback when the brand list has no
        // separate French Swiss entry.
        if (languageCode.equals("fr") && countryCode.equals("CH") && countriesByCode.containsKey("Suisse (fr)")) {
            return getCountryByCode("Suisse (fr)");
        }
        for (ProductSummary country : loadCountries()) {
            if (country.getCode().equals(languageCode) && country.getGroup().equals(countryCode)) {
                return country;
            }
        }
        for (ProductSummary country : loadCountries()) {
            // The empty check stops an empty region from matching the first entry whose group is
            // empty.
            if (country.getGroup().equals(countryCode) && !countryCode.isEmpty()) {
                return country;
            }
        }
        for (ProductSummary country : loadCountries()) {
            if (country.getCode().equals(languageCode) && country.getGroup().isEmpty()) {
                return country;
            }
        }
        for (ProductSummary country : loadCountries()) {
            if (country.getCode().equals(languageCode)) {
                return country;
            }
        }
        return defaultCountry;
    }

    /**
     * Returns currently selected country
     */
    public ProductSummary getCurrentCountry()
    {
        if (currentCountry==null) {
            // The stored value is a getName() key, as written by setCurrentCountry.
            String countryKey = preferences.getString("CurrentCountry", "");
            if (countryKey.isEmpty()) {
                // nothing stored yet: pick a country from the device locale without storing it
                Locale locale = Locale.getDefault();
                return findCountry(locale.getLanguage(), locale.getCountry());
            } else {
                // An unknown stored key resolves to the fallback country, which is then cached.
                currentCountry = getCountryByCode(countryKey);
            }
        }
        return currentCountry;
    }

    /**
     * Returns if the app is available for only one country.
     */
    public boolean hasSingleCountry()
    {
        return loadCountries().size() == 1;
    }

    /**
     * Returns if a country selection was already saved on the device.
     */
    public boolean hasStoredCountry()
    {
        // Checks the cached selection first, so no preference read is needed once a country is
        // known.
        String countryName = currentCountry==null
                ? preferences.getString("CurrentCountry", "")
                : currentCountry.getName();
        return (countryName != null && !countryName.isEmpty());
    }

    /**
     * Sets current country.
     * Will set the internal property and store the setting in shared preferences.
     * @param country ProductSummary object containing the country that should be set
     */
    public void setCurrentCountry(ProductSummary country)
    {
        this.currentCountry = country;
        // A null country writes null, which SharedPreferences treats as removing the key, so the
        // next read falls back to the device locale.
        String website = (country==null ? null : country.getName());
        // apply writes asynchronously. The field above already holds the new value, so reads in
        // this process see it at once.
        preferences.edit().putString("CurrentCountry", website).apply();
        if(country != null)
            AnalyticsTracker.setSiteId(context, country.getId());
    }

    /**
     * Sorts the given list in place by getOriginalName() and returns that same list. Every element
     * needs a non-null original name.
     */
    public List<ProductSummary> sortCountriesByName(List<ProductSummary> countries) {
        Collections.sort(countries, new Comparator<ProductSummary>() {
            @Override
            public int compare(ProductSummary o1, ProductSummary o2) {
                return o1.getOriginalName().compareTo(o2.getOriginalName());
            }
        });
        return countries;
    }
}
