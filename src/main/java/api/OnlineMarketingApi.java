/*
 * Fetches marketing campaigns for a site under a caller-chosen version path segment, with
 * destination as a query and content type and API key as headers.
 */
package api;

import de.belvevel.lib.api.model.onlinemarketing.OmModel;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

public interface OnlineMarketingApi {
    /**
     * versionPath is URL-encoded as one segment, so it must not contain slashes.
     */
    @GET("{versionPath}/campaigns/{siteId}")
    Call<OmModel> getOnlineMarketing(
            @Path("versionPath") String versionPath,
            @Path("siteId") int siteId,
            @Query("destination") String destination,
            @Header("content-type") String contentType,
            @Header("x-api-key") String xApiKey
    );
}
