package api;

import de.belvevel.lib.api.model.petprofile.catalog.PetCatalogResponse;
import de.belvevel.lib.api.model.petprofile.profile.PetProfileParamBody;
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.List;
import java.util.Map;

/**
 * The customer's pet profiles and the catalog and texts of the pet profile forms. Locale and shop
 * domain are fixed at construction; writes need a client that sends the customer's token.
 */
public class PetProfileClient {
    private final PetProfileApi api;
    private final String locale;
    private final String domain;

    public PetProfileClient(String serviceUrl, String locale, String domain, OkHttpClient client) {
        this.locale = locale;
        this.domain = domain;
        // Scalars first, so the plain-text answer of a delete is read as a String.
        this.api = new Retrofit.Builder()
                .baseUrl(serviceUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(PetProfileApi.class);
    }

    public Call<List<PetProfileResponse>> getPetProfiles() {
        return api.getPetProfiles(locale, domain);
    }

    public Call<String> deletePetProfile(long id) {
        return api.deletePetProfile(id, locale, domain);
    }

    public Call<PetProfileResponse> createPetProfile(PetProfileParamBody body) {
        return api.createPetProfile(body, locale, domain);
    }

    public Call<PetProfileResponse> updatePetProfile(long id, PetProfileParamBody body) {
        return api.updatePetProfile(id, body, locale, domain);
    }

    public Call<Map<String, String>> getTextTranslations() {
        return api.getTextTranslations(locale, domain);
    }

    public Call<PetCatalogResponse> getPetCatalog() {
        return api.getPetCatalog(locale, domain);
    }
}
