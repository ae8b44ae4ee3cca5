package api;

import de.belvevel.lib.api.model.onlinemarketing.OmModel;
import app.imageurl.ApiConfig;
import ch.y_2;
import retrofit2.Retrofit;
import xh.a_2;

public class OnlineMarketingClient {
    private final OnlineMarketingApi api;
    private final ApiConfig.Environment2 environment;


    public OnlineMarketingClient(String apiUrl, y_2 client, ApiConfig.Environment2 environment) {
        this.environment = environment;
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .g(client)
                .b(zh.a_2.f())
                .build().create(OnlineMarketingApi.class);
    }


    public a_2<OmModel> getOnlineMarketing(int siteId, boolean brand) {
        // The brand flag picks the destination query value, either "brand" or "nonbrand".
        String dest = brand ? "brand" : "nonbrand";
        // Only the DEV environment uses the dev3 prefix; every other environment uses v3.
        String versionPath = (environment == ApiConfig.Environment2.DEV) ? "dev3" : "v3";
        return api.getOnlineMarketing(versionPath, siteId, dest, "application/json", "YOUR_ONLINE_MARKETING_API_KEY");
    }
}
