/*
 * Jackson-bound view of a Keycloak token-exchange reply, whose aliases map the snake_case and
 * hyphenated JSON keys onto the fields, with getters for the raw token, its decoded AccessToken
 * and the scopes.
 */
package com.zallador.sci.idm.client.auth;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.zallador.sci.idm.client.auth.utils.TokenUtils;

import org.keycloak.representations.AccessToken;

public class KeycloakTokenExchangeResponse {
    @JsonAlias({"access_token"})
    String accessToken;
    /**
     * The granted scopes, space-separated.
     */
    String scope;
    @JsonAlias({"not-before-policy"})
    long notBeforePolicy;
    @JsonAlias({"session_state"})
    String sessionState;

    public String getAccessTokenString() {
        return accessToken;
    }

    /**
     * Decodes the token string again on every call instead of keeping the result.
     */
    public AccessToken getAccessToken() {
        return TokenUtils.toAccessToken(accessToken);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Splits on single spaces, so "openid profile" gives two entries; a null scope throws
     * NullPointerException.
     */
    public String[] getScope() {
        return scope.split(" ");
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public long getNotBeforePolicy() {
        return notBeforePolicy;
    }

    public void setNotBeforePolicy(long notBeforePolicy) {
        this.notBeforePolicy = notBeforePolicy;
    }

    public String getSessionState() {
        return sessionState;
    }

    public void setSessionState(String sessionState) {
        this.sessionState = sessionState;
    }
}
