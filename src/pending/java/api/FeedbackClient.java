package api;

import ch.e0_2;
import ch.y_2;
import retrofit2.Retrofit;
import xh.a_2;

public class FeedbackClient {
    private final FeedbackApi api;

    /**
     * Creates a fresh y_2 here rather than taking one from the caller, unlike the other clients.
     */
    public FeedbackClient(String apiUrl) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .g(new y_2())
                .b(zh.a_2.f())
                .build().create(FeedbackApi.class);
    }


    public a_2<e0_2> submitFeedback(String text, String appVersion, String deviceName, String packageName, String selectedShopName, String deviceLanguage) {
        return api.submitFeedback(text, appVersion, deviceName, packageName, selectedShopName, deviceLanguage);
    }
}
