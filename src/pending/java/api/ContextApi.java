package api;

import de.belvevel.lib.api.model.contextapi.ContextConfig;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import xh.a_2;

public interface ContextApi {
    /**
     * The query parameter is named language, though callers pass a locale string.
     */
    @GET("context/v1/sites/{siteId}")
    a_2<ContextConfig> getContext(
            @Path("siteId") int siteId,
            @Header("x-api-key") String apiKey,
            @Query("language") String language
    );
}
