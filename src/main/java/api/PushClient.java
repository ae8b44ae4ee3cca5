/*
 * Registers and removes a device's push token for a site through PushApi. Both methods wrap the
 * token in a PushNotificationRequestModel; subscribe also fills in locale, topic and platform
 * before the call is built.
 */
package api;

import de.belvevel.lib.api.model.pns.PushNotificationRequestModel;
import de.belvevel.lib.api.model.pns.PushNotificationSubscriptionResponse;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushClient {
    private final PushApi api;


    public PushClient(String apiUrl, OkHttpClient client) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(PushApi.class);
    }


    /**
     * Subscribes to the parcel-notification topic only, with platform android and the given
     * locale.
     */
    public Call<PushNotificationSubscriptionResponse> subscribe(int siteId, String pnsToken, String locale) {
        String xApiKey = "YOUR_API_KEY";
        PushNotificationRequestModel bodyParams = new PushNotificationRequestModel(pnsToken);
        bodyParams.setLocale(locale);
        bodyParams.setTopics("parcel-notification");
        bodyParams.setPlatform("android");
        return api.subscribe(siteId, "application/json", xApiKey, bodyParams);
    }


    /**
     * Sets nothing on the model beyond the token passed to its constructor.
     */
    public Call<String> unsubscribe(int siteId, String pnsToken) {
        String xApiKey = "YOUR_API_KEY";
        PushNotificationRequestModel bodyParams = new PushNotificationRequestModel(pnsToken);
        return api.unsubscribe(siteId, "application/json", xApiKey, bodyParams);
    }
}
