/*
 * Keeps the login session by storing the token response as JSON in shared preferences and checking
 * it against the Keycloak cookie in the WebView cookie store. A stored session counts as logged in
 * only while it has a refresh token and that cookie is present; otherwise isLoggedIn drops it. The
 * session is also bound to the API environment that was active when it was last saved, so
 * switching environments hides it. Logout clears local state first and then asks the Keycloak
 * service to end the remote session, reporting through an optional listener. The three injected
 * fields must be set before any method runs.
 */
package auth.session;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import de.belvevel.lib.api.model.TokenResponse;
import de.belvevel.lib.api.model.contextapi.KeycloakService;

import app.core.AnalyticsTracker;
import app.core.CountryStore;
import app.core.HttpClientFactory;
import app.core.JwtToken;
import app.imageurl.ApiConfig;
import app.media.UrlUtil;

import api.TokenClient;
import app.config.ContextConfigController;

import json.JsonConverter;

import retrofit2.Call;
import retrofit2.Callback;

import retrofit2.Response;

public class SessionManager {

  CountryStore environment;

  SharedPreferences preferences;

  ContextConfigController appConfig;

  // Tracks environment switches to invalidate stored session
  private ApiConfig.Environment2 sessionGeneration =
      ApiConfig.getEnvironment();

  private void revokeKeycloakSession(final LogoutListener listener) {
    KeycloakService service = appConfig.getContextConfig().getServices().getKeycloak();
    new TokenClient(environment.getCurrentCountry().getId(), service.getBaseUrl(),
        HttpClientFactory.createClient()).logout(UrlUtil.Companion.getBaseUrl3()).enqueue(
        new Callback<Void>() {
          @Override
          public void onFailure(Call<Void> call, Throwable t) {
            if (listener != null) {
              // Both failure paths prefix the message with "R1", and a null listener simply drops
              // the outcome.
              listener.onError("R1" + t.getMessage());
            }
          }

          @Override
          public void onResponse(Call<Void> call, Response<Void> response) {
            if (listener != null) {
              if (response.isSuccessful()) {
                listener.onSuccess();
              } else {
                listener.onError("R1" + response.message());
              }
            }
          }
        }
    );
  }

  /**
   * Returns null when nothing is stored or when ApiConfig's environment differs from
   * sessionGeneration. In the second case the stored string is left in place, so switching back
   * makes it readable again unless saveTokenResponse ran in between.
   */
  public TokenResponse getStoredTokenResponse() {
    String tokenString = preferences.getString("login_response", null);
    if (ApiConfig.getEnvironment() == sessionGeneration &&
        tokenString != null) {
      JsonConverter converter = new JsonConverter();
      return converter.fromJson(tokenString, TokenResponse.class);
    }
    return null;
  }

  public String getAccessToken() {
    return JwtToken.fromToken(preferences.getString("login_response", null)).getEmail();
  }

  protected boolean isKeycloakCookiePresent() {
    String baseUrl = appConfig.getContextConfig().getServices().getKeycloak().getBaseUrl();
    String cookieHeader = CookieManager.getInstance().getCookie(baseUrl);
    return cookieHeader != null && cookieHeader.contains("KEYCLOAK_");
  }

  public boolean isLoggedIn() {
    TokenResponse tokenResponse = getStoredTokenResponse();
    if (tokenResponse != null && tokenResponse.getRefreshToken() != null) {
      if (isKeycloakCookiePresent()) {
        // User's session seems to be valid
        return true;
      } else {
        if (!ActivityManager.isRunningInTestHarness()) {
          // session expiry is sent out
          AnalyticsTracker.logSessionExpired();
        }
        // no Keycloak cookie left, so the stored session is dropped
        saveTokenResponse(null);
      }
    }
    return false;
  }

  public void logout(LogoutListener listener) {
    saveTokenResponse(null);
    revokeKeycloakSession(listener);
  }

  public void saveTokenResponse(TokenResponse tokenResponse) {
    SharedPreferences.Editor editor = preferences.edit();
    // A null response stores null, which SharedPreferences treats as removing the key, and apply
    // writes asynchronously.
    String tokenResponseStr = tokenResponse == null ? null : new JsonConverter().toJson(tokenResponse);
    editor.putString("login_response", tokenResponseStr);
    editor.apply();
    // Rebinds the session to the current environment so that getStoredTokenResponse accepts it
    // again.
    this.sessionGeneration = ApiConfig.getEnvironment();
  }

  public interface LogoutListener {

    void onError(String error);

    void onSuccess();
  }

}
