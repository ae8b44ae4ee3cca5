/*
 * Fetches one site's context configuration, with the site id in the path, the API key as an
 * x-api-key header and the language as a query parameter.
 */
package api;

import de.belvevel.lib.api.model.contextapi.ContextConfig;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

public interface ContextApi {
    @GET("context/v1/sites/{siteId}")
    Call<ContextConfig> getContext(
            @Path("siteId") int siteId,
            @Header("x-api-key") String apiKey,
            @Query("language") String language
    );
}
