/*
 * Posts a feedback report with every field carried as a URL query parameter and no request body.
 */
package api;

import okhttp3.ResponseBody;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

public interface FeedbackApi {
    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * in the base URL.
     */
    @POST("/submitFeedback")
    Call<ResponseBody> submitFeedback(
            @Query("text") String text,
            @Query("version") String appVersion,
            @Query("device_name") String deviceName,
            @Query("package_name") String appPackageName,
            @Query("selected_shop") String selectedShopName,
            @Query("device_locale") String deviceLanguage
    );
}
