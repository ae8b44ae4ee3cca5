/*
 * Declares a single GET whose "." path resolves to the base URL itself, returning a
 * CampaignResponse.
 */
package api;

import de.belvevel.lib.api.model.campaign.CampaignResponse;
import retrofit2.http.GET;
import retrofit2.Call;

public interface CampaignApi {
    @GET(".")
    Call<CampaignResponse> getCampaign();
}
