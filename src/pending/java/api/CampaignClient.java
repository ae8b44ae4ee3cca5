package api;

import de.belvevel.lib.api.model.campaign.CampaignResponse;
import ch.y_2;
import retrofit2.Retrofit;
import xh.a_2;

public class CampaignClient {
    private final CampaignApi api;


    /**
     * The campaign request targets the base URL itself, so apiUrl must point at the campaign
     * endpoint and end with a slash.
     */
    public CampaignClient(String apiUrl, y_2 client) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .g(client)
                .b(zh.a_2.f())
                .build().create(CampaignApi.class);
    }


    public a_2<CampaignResponse> getCampaign() {
        return api.getCampaign();
    }
}
