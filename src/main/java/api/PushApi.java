/*
 * Declares subscribe and unsubscribe for a site's push subscriptions; both target the same
 * subscriptions path and send the same request model as a JSON body.
 */
package api;

import de.belvevel.lib.api.model.pns.PushNotificationRequestModel;
import de.belvevel.lib.api.model.pns.PushNotificationSubscriptionResponse;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.Call;

public interface PushApi {
    @POST("v1/sites/{siteId}/subscriptions")
    Call<PushNotificationSubscriptionResponse> subscribe(
            @Path("siteId") int siteId,
            @Header("Content-Type") String contentType,
            @Header("x-api-key") String apiKey,
            @Body PushNotificationRequestModel bodyParams
    );


    @HTTP(method = "DELETE", path = "v1/sites/{siteId}/subscriptions", hasBody = true)
    Call<String> unsubscribe(
            @Path("siteId") int siteId,
            @Header("Content-Type") String contentType,
            @Header("x-api-key") String apiKey,
            @Body PushNotificationRequestModel bodyParams
    );
}
