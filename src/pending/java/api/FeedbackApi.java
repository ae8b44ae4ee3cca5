package api;

import ch.e0_2;
import retrofit2.http.POST;
import retrofit2.http.Query;
import xh.a_2;

public interface FeedbackApi {
    /**
     * The leading slash resolves from the host root and drops any path in the base URL; all fields
     * are sent as query parameters.
     */
    @POST("/submitFeedback")
    a_2<e0_2> submitFeedback(
            @Query("text") String text,
            @Query("version") String appVersion,
            @Query("device_name") String deviceName,
            @Query("package_name") String appPackageName,
            @Query("selected_shop") String selectedShopName,
            @Query("device_locale") String deviceLanguage
    );
}
