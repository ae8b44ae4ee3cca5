/*
 * Builds a Gson-backed Retrofit proxy for CampaignApi over the caller's OkHttpClient and hands out
 * campaign calls that the caller must still execute or enqueue.
 */
package api;

import de.belvevel.lib.api.model.campaign.CampaignResponse;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

public class CampaignClient {
    private final CampaignApi api;


    /**
     * apiUrl must end with a slash, or Retrofit's builder throws IllegalArgumentException.
     */
    public CampaignClient(String apiUrl, OkHttpClient client) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(CampaignApi.class);
    }


    public Call<CampaignResponse> getCampaign() {
        return api.getCampaign();
    }
}
