package api;

import de.belvevel.lib.api.model.TokenResponse;
import ch.y_2;
import retrofit2.Retrofit;
import xh.a_2;

public class TokenClient {
    private final TokenApi api;
    private final int siteId;


    /**
     * apiUrl may be the full token endpoint, and TokenApi adds its paths back onto the trimmed
     * base. E.g. ".../realms/x/protocol/openid-connect/token" becomes ".../realms/x/". Retrofit
     * rejects a base URL that does not end with a slash.
     */
    public TokenClient(int siteId, String apiUrl, y_2 client) {
        this.siteId = siteId;

        // Strip the token endpoint path and make sure the base url ends with a slash.
        apiUrl = apiUrl.replace("protocol/openid-connect/token", "");
        if (!apiUrl.endsWith("/")) {
            apiUrl += "/";
        }

        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .g(client)
                .b(zh.a_2.f())
                .build().create(TokenApi.class);
    }


    public a_2<TokenResponse> fetchToken(String code, String clientId, String redirectUrl) {
        return api.fetchToken(siteId, code, "authorization_code", redirectUrl, clientId);
    }


    public a_2<Void> logout(String idTokenHint) {
        return api.logout(idTokenHint);
    }


    public a_2<TokenResponse> refreshToken(String refreshToken, String clientId, String redirectUrl) {
        return api.refreshToken(siteId, refreshToken, "refresh_token", redirectUrl, clientId);
    }


    /**
     * Covers 400 through 499 inclusive; 500 and above are not counted.
     */
    public static boolean isClientError(int code) {
        return code >= 400 && code < 500;
    }
}
