package de.belvevel.lib.api.model;

import serialization.JsonField;

public class TokenResponse {
    /**
     * Local clock at construction, so expiry is measured from when this object was created.
     */
    protected long createdAt;

    @JsonField("access_token")
    private String accessToken;

    @JsonField("expires_in")
    private int expiresIn;

    @JsonField("refresh_expires_in")
    private int refreshExpiresIn;

    @JsonField("refresh_token")
    private String refreshToken;

    @JsonField("token_type")
    private String tokenType;

    @JsonField("not-before-policy")
    private long notBeforePolicy;

    @JsonField("session_state")
    private String sessionState;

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
     * expiresIn is taken as seconds, e.g. 300 gives createdAt + 300000 ms.
     */
    public long getTokenExpiryTime() {
        return createdAt + (getExpiresIn() * 1000);
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * Same formula as getTokenExpiryTime. The token counts as invalid from the expiry millisecond
     * on.
     */
    public boolean isAccessTokenValid() {
        long now = System.currentTimeMillis();
        return (createdAt + (getExpiresIn() * 1000)) > now;
    }
}
