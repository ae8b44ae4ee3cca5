package api;

import de.belvevel.lib.api.model.campaign.CampaignResponse;
import retrofit2.http.GET;
import xh.a_2;

public interface CampaignApi {
    /**
     * "." resolves to the base URL itself, so no extra path is appended.
     */
    @GET(".")
    a_2<CampaignResponse> getCampaign();
}
