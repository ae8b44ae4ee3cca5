/*
 * Declares setting reads and writes whose full path is given per call through @Url, so the
 * interface fixes no endpoint. Writes use PUT, PATCH and DELETE with JSON bodies.
 */
package api;

import de.belvevel.lib.api.model.settings.ListSetting;
import de.belvevel.lib.api.model.settings.ListSettingSingleValue;
import de.belvevel.lib.api.model.settings.PatchResponse;
import de.belvevel.lib.api.model.settings.StatusResponse;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.Call;

import java.util.HashMap;

public interface SettingsApi {
    @PUT
    Call<StatusResponse> putSetting(
            @Url String url,
            @Body ListSetting bodyParams
    );

    /**
     * The body is parsed into a generic map, so nested values arrive as Gson's default types, such
     * as nested maps and Double for numbers.
     */
    @GET
    Call<HashMap<String, Object>> getSettings(
            @Url String url,
            @Header("x-api-key") String apiKey
    );

    /**
     * atPosition and removeDuplicates travel as query values beside the single-value body.
     */
    @PATCH()
    Call<PatchResponse> patchSettingAtPosition(
            @Url String url,
            @Query("atPosition") int atPosition,
            @Query("removeDuplicates") boolean removeDuplicates,
            @Body ListSettingSingleValue bodyParams,
            @Header("x-api-key") String apiKey
    );


    @HTTP(method = "DELETE", hasBody = true)
    Call<PatchResponse> deleteSetting(
            @Url String url,
            @Body ListSettingSingleValue bodyParams,
            @Header("x-api-key") String apiKey
    );
}
