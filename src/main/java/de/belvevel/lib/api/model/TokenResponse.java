/*
 * Holds a token response whose JSON keys are mapped by Gson SerializedName annotations, plus the
 * local creation time that expiry is measured from.
 */
package de.belvevel.lib.api.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    protected long createdAt;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private int expiresIn;

    @SerializedName("refresh_expires_in")
    private int refreshExpiresIn;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("not-before-policy")
    private long notBeforePolicy;

    @SerializedName("session_state")
    private String sessionState;

    /**
     * Gson calls a no-argument constructor when one exists, so createdAt records when the response
     * was parsed, not when the server issued it.
     */
    public TokenResponse() {
        createdAt = System.currentTimeMillis();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public long getNotBeforePolicy() {
        return notBeforePolicy;
    }

    public int getRefreshExpiresIn() {
        return refreshExpiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSessionState() {
        return sessionState;
    }

    /**
     * Example: createdAt 1,000,000 ms and expires_in 300 s give 1,300,000 ms.
     */
    public long getTokenExpiryTime() {
        return createdAt + (getExpiresIn() * 1000);
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * Uses the same sum as getTokenExpiryTime; in that example the token counts as valid up to
     * 1,299,999 ms and invalid from 1,300,000 on, since the comparison is strict.
     */
    public boolean isAccessTokenValid() {
        long now = System.currentTimeMillis();
        return (createdAt + (getExpiresIn() * 1000)) > now;
    }
}
