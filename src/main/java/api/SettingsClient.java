/*
 * Addresses one site's settings by building paths under v1/settings/sites/{siteId} and passing
 * them as the @Url of each SettingsApi call. getSettings reads from the base path; the other
 * methods target one key below it.
 */
package api;

import de.belvevel.lib.api.model.settings.ListSetting;
import de.belvevel.lib.api.model.settings.ListSettingSingleValue;
import de.belvevel.lib.api.model.settings.PatchResponse;
import de.belvevel.lib.api.model.settings.StatusResponse;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;

public class SettingsClient {
    private final SettingsApi api;
    /**
     * Fixed at construction; every path this client builds embeds it.
     */
    private final int siteId;


    public SettingsClient(String apiUrl, OkHttpClient httpClient, int siteId) {
        this.siteId = siteId;
        this.api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(SettingsApi.class);
    }


    public Call<PatchResponse> patchSetting(String key, ListSettingSingleValue bodyParams) {
        String xApiKey = "YOUR_SETTINGS_API_KEY";
        return api.deleteSetting(buildSettingPath(key), bodyParams, xApiKey);
    }


    public Call<HashMap<String, Object>> getSettings() {
        String xApiKey = "YOUR_SETTINGS_API_KEY";
        return api.getSettings(buildBasePath(), xApiKey);
    }


    /**
     * The leading slash makes the path absolute, so Retrofit resolves it against the host root and
     * ignores any path in the base URL; siteId 12 gives /v1/settings/sites/12.
     */
    protected String buildBasePath() {
        return "/v1/settings/sites/" + siteId;
    }


    /**
     * The key is appended as given: key theme under site 12 gives /v1/settings/sites/12/theme.
     */
    protected String buildSettingPath(String key) {
        return buildBasePath() + "/" + key;
    }


    /**
     * Always inserts at position 0 with removeDuplicates set to true.
     */
    public Call<PatchResponse> patchSettingAtPosition(String key, ListSettingSingleValue bodyParams) {
        String xApiKey = "YOUR_SETTINGS_API_KEY";
        return api.patchSettingAtPosition(buildSettingPath(key), 0, true, bodyParams, xApiKey);
    }


    public Call<StatusResponse> putSetting(String key, ListSetting bodyParams) {
        return api.putSetting(buildSettingPath(key), bodyParams);
    }
}
