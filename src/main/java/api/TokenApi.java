/*
 * Declares the OpenID Connect token exchange, token refresh and logout calls relative to the base
 * URL. Both token calls post form fields to the same token endpoint and differ in whether a code
 * or a refresh token is sent, with grant_type naming which.
 */
package api;

import de.belvevel.lib.api.model.TokenResponse;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

public interface TokenApi {
    @FormUrlEncoded
    @POST("protocol/openid-connect/token")
    Call<TokenResponse> fetchToken(
            @Header("X-SITE-ID") int siteId,
            @Field("code") String code,
            @Field("grant_type") String grantType,
            @Field("redirect_uri") String redirectUrl,
            @Field("client_id") String clientId
    );


    @GET("protocol/openid-connect/logout")
    Call<Void> logout(
            @Query("redirect_uri") String redirectUri
    );

    @FormUrlEncoded
    @POST("protocol/openid-connect/token")
    Call<TokenResponse> refreshToken(
            @Header("X-SITE-ID") int siteId,
            @Field("refresh_token") String refreshToken,
            @Field("grant_type") String grantType,
            @Field("redirect_uri") String redirectUrl,
            @Field("client_id") String clientId
    );
}
