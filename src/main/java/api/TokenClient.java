/*
 * Turns a token endpoint URL into a base URL and issues authorization-code, refresh and logout
 * calls for a fixed site id, sent as the X-SITE-ID header. isClientError sorts HTTP status codes
 * from those calls.
 */
package api;

import de.belvevel.lib.api.model.TokenResponse;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;

public class TokenClient {
    private final TokenApi api;
    private final int siteId;


    public TokenClient(int siteId, String apiUrl, OkHttpClient client) {
        this.siteId = siteId;

        // Strip the token endpoint path and make sure the base url ends with a slash.
        apiUrl = apiUrl.replace("protocol/openid-connect/token", "");
        // Retrofit rejects base URLs without a trailing slash; a URL ending in
        // realm/protocol/openid-connect/token already ends in realm/ after the strip, while one
        // ending in realm gains the slash here.
        if (!apiUrl.endsWith("/")) {
            apiUrl += "/";
        }

        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(TokenApi.class);
    }


    /**
     * Sends grant_type authorization_code; the argument order differs from TokenApi, where the
     * redirect URL comes before the client id.
     */
    public Call<TokenResponse> fetchToken(String code, String clientId, String redirectUrl) {
        return api.fetchToken(siteId, code, "authorization_code", redirectUrl, clientId);
    }


    public Call<Void> logout(String redirectUri) {
        return api.logout(redirectUri);
    }


    public Call<TokenResponse> refreshToken(String refreshToken, String clientId, String redirectUrl) {
        return api.refreshToken(siteId, refreshToken, "refresh_token", redirectUrl, clientId);
    }


    /**
     * True for 400 through 499 inclusive: 401 gives true, while 399 and 500 give false.
     */
    public static boolean isClientError(int code) {
        return code >= 400 && code < 500;
    }
}
