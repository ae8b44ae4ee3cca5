package account;

import java.io.IOException;

import api.TokenClient;
import app.core.CountryStore;
import app.core.HttpClientFactory;
import auth.session.SessionManager;
import de.belvevel.lib.api.model.TokenResponse;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.KeycloakService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The process-wide view of the customer's session: the SessionManager an activity hands over in
 * init, with the Keycloak service of the context config to renew its token. Before init, nobody is
 * logged in and there is no token.
 */
public class UserSession {

    private static UserSession instance;

    private SessionManager sessionManager;
    private ContextConfig contextConfig;
    private int siteId;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public synchronized void init(SessionManager sessionManager, ContextConfig contextConfig,
            CountryStore countryStore) {
        this.sessionManager = sessionManager;
        this.contextConfig = contextConfig;
        this.siteId = countryStore.getCurrentCountry().getId();
    }

    public boolean isLoggedIn() {
        SessionManager manager = sessionManager;
        return manager != null && manager.isLoggedIn();
    }

    /**
     * The stored access token, or null without a session.
     */
    public String getToken() {
        SessionManager manager = sessionManager;
        if (manager == null) {
            return null;
        }
        TokenResponse tokenResponse = manager.getStoredTokenResponse();
        return tokenResponse == null ? null : tokenResponse.getAccessToken();
    }

    /**
     * Renews an expired access token with the stored refresh token, blocking until the server
     * answers. A valid token, or no session, sends nothing. A client error (4xx) ends the session.
     */
    public synchronized void load() throws IOException {
        if (sessionManager == null) {
            return;
        }
        TokenResponse stored = sessionManager.getStoredTokenResponse();
        if (stored == null || stored.getRefreshToken() == null || stored.isAccessTokenValid()) {
            return;
        }
        Response<TokenResponse> response = refreshCall(stored.getRefreshToken()).execute();
        if (response.isSuccessful() && response.body() != null) {
            sessionManager.saveTokenResponse(response.body());
        } else if (TokenClient.isClientError(response.code())) {
            sessionManager.saveTokenResponse(null);
        }
    }

    /**
     * Asks for a new token with the stored refresh token; the callback gets the server's answer and
     * decides what to keep.
     */
    public void fetchToken(Callback<TokenResponse> callback) {
        if (sessionManager == null) {
            throw new IllegalStateException("UserSession not initialized");
        }
        TokenResponse stored = sessionManager.getStoredTokenResponse();
        refreshCall(stored == null ? null : stored.getRefreshToken()).enqueue(callback);
    }

    private Call<TokenResponse> refreshCall(String refreshToken) {
        KeycloakService keycloak = contextConfig.getServices().getKeycloak();
        TokenClient client = new TokenClient(siteId, keycloak.getBaseUrl(), HttpClientFactory.createClient());
        return client.refreshToken(refreshToken, keycloak.getClientId(), keycloak.getRedirectUrl());
    }
}
