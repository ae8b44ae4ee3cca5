package api;

import de.belvevel.lib.api.model.pns.PushNotificationRequestModel;
import de.belvevel.lib.api.model.pns.PushNotificationSubscriptionResponse;
import ch.y_2;
import retrofit2.Retrofit;
import xh.a_2;

public class PushClient {
    private final PushApi api;


    public PushClient(String apiUrl, y_2 client) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .g(client)
                .b(zh.a_2.f())
                .build().create(PushApi.class);
    }


    /**
     * Subscribes the token to the parcel-notification topic only, with platform android and the
     * given locale.
     */
    public a_2<PushNotificationSubscriptionResponse> subscribe(int siteId, String pnsToken, String locale) {
        String xApiKey = "YOUR_API_KEY";
        PushNotificationRequestModel bodyParams = new PushNotificationRequestModel(pnsToken);
        bodyParams.setLocale(locale);
        bodyParams.setTopics("parcel-notification");
        bodyParams.setPlatform("android");
        return api.subscribe(siteId, "application/json", xApiKey, bodyParams);
    }


    /**
     * Only the token is set on the body here; locale, topics and platform are not set.
     */
    public a_2<String> unsubscribe(int siteId, String pnsToken) {
        String xApiKey = "YOUR_API_KEY";
        PushNotificationRequestModel bodyParams = new PushNotificationRequestModel(pnsToken);
        return api.unsubscribe(siteId, "application/json", xApiKey, bodyParams);
    }
}
