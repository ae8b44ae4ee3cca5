/*
 * Sends user feedback through a FeedbackApi proxy and returns the call unexecuted for the caller
 * to run.
 */
package api;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackClient {
    private final FeedbackApi api;

    /**
     * Creates a fresh OkHttpClient here rather than taking one from the caller, unlike the other clients.
     */
    public FeedbackClient(String apiUrl) {
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(FeedbackApi.class);
    }


    /**
     * Arguments pass straight through in order: packageName becomes package_name, selectedShopName
     * becomes selected_shop and deviceLanguage becomes device_locale, and any null argument is
     * left out of the query.
     */
    public Call<ResponseBody> submitFeedback(String text, String appVersion, String deviceName, String packageName, String selectedShopName, String deviceLanguage) {
        return api.submitFeedback(text, appVersion, deviceName, packageName, selectedShopName, deviceLanguage);
    }
}
