package de.belvevel.lib.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.core.CountryStore;
import app.imageurl.ProductSummary;
import app.injection.InjectorActivity;
import de.bitiba.R;

/**
 * The list of shop countries, by name. On the first start (from the splash screen) the customer
 * picks the shop here; from the menu (extra STARTED_FROM_MENU) the shop named by COUNTRY_NAME, the
 * current one, is left out and the screen can be left without a choice. A choice is stored and the
 * app starts anew with that shop.
 */
public class DomainPickerActivity extends InjectorActivity {

    @Inject
    public CountryStore countryUtil;

    private List<ProductSummary> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_picker);
        setTitle(R.string.domain_picker_title);

        boolean startedFromMenu = getIntent().getBooleanExtra("STARTED_FROM_MENU", false);
        if (startedFromMenu && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String currentName = getIntent().getStringExtra("COUNTRY_NAME");
        if (startedFromMenu && currentName != null) {
            countries = countryUtil.getCountriesExcept(countryUtil.getCountryByCode(currentName));
        } else {
            countries = new ArrayList<>(countryUtil.loadCountries());
        }
        countryUtil.sortCountriesByName(countries);

        List<String> labels = new ArrayList<>();
        for (ProductSummary country : countries) {
            labels.add(CountryStore.getCountryLabel(country));
        }
        ListView list = findViewById(R.id.domain_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> onCountrySelected(countries.get(position)));
    }

    private void onCountrySelected(ProductSummary country) {
        countryUtil.setCurrentCountry(country);
        SplashActivity.launch(this);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
