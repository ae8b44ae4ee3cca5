/*
 * Requests online-marketing campaigns, choosing the API version segment from the environment fixed
 * at construction and the destination from a brand flag.
 */
package api;

import de.belvevel.lib.api.model.onlinemarketing.OmModel;
import app.imageurl.ApiConfig;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

public class OnlineMarketingClient {
    private final OnlineMarketingApi api;
    /**
     * Read on every request; only DEV changes the version path.
     */
    private final ApiConfig.Environment2 environment;


    public OnlineMarketingClient(String apiUrl, OkHttpClient client, ApiConfig.Environment2 environment) {
        this.environment = environment;
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(OnlineMarketingApi.class);
    }


    public Call<OmModel> getOnlineMarketing(int siteId, boolean brand) {
        String dest = brand ? "brand" : "nonbrand";
        // DEV yields dev3; any other value, including null, yields v3, so getOnlineMarketing(7,
        // true) outside DEV requests v3/campaigns/7?destination=brand.
        String versionPath = (environment == ApiConfig.Environment2.DEV) ? "dev3" : "v3";
        return api.getOnlineMarketing(versionPath, siteId, dest, "application/json", "YOUR_ONLINE_MARKETING_API_KEY");
    }
}
