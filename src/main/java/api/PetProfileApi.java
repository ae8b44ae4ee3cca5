/*
 * Declares the pet profile endpoints as Retrofit calls for listing, creating, updating and
 * deleting profiles, plus the form texts and the catalog. Profile writes carry a
 * PetProfileParamBody serialised by whichever converter the client registers; profile ids go in
 * the path as longs.
 */
package api;

import de.belvevel.lib.api.model.petprofile.catalog.PetCatalogResponse;
import de.belvevel.lib.api.model.petprofile.profile.PetProfileParamBody;
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

/**
 * Every call names the shop locale (e.g. "de-DE") for the texts it returns and the shop domain in
 * the x-shop-domain header.
 */
public interface PetProfileApi {
    @GET("v1/profiles")
    Call<List<PetProfileResponse>> getPetProfiles(@Query("locale") String locale, @Header("x-shop-domain") String domain);

    /**
     * The answer is plain text.
     */
    @DELETE("v1/profiles/{id}")
    Call<String> deletePetProfile(@Path("id") long id, @Query("locale") String locale, @Header("x-shop-domain") String domain);

    @POST("v1/profiles")
    Call<PetProfileResponse> createPetProfile(@Body PetProfileParamBody body, @Query("locale") String locale, @Header("x-shop-domain") String domain);

    /**
     * Unlike create, update names the profile by its id in the path and sends the whole body.
     */
    @PUT("v1/profiles/{id}")
    Call<PetProfileResponse> updatePetProfile(@Path("id") long id, @Body PetProfileParamBody body, @Query("locale") String locale, @Header("x-shop-domain") String domain);

    /**
     * Gson reads the answer as a flat object mapping each text key to its string.
     */
    @GET("v1/translations")
    Call<Map<String, String>> getTextTranslations(@Query("locale") String locale, @Header("x-shop-domain") String domain);

    @GET("v1/catalog")
    Call<PetCatalogResponse> getPetCatalog(@Query("locale") String locale, @Header("x-shop-domain") String domain);
}
