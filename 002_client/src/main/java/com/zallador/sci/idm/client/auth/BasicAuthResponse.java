/*
 * Wraps a raw token string, its decoded AccessToken and an optional user profile, and answers
 * expiry questions against the current time. The constructors differ only in whether a minimal TTL
 * and a profile are supplied, and each one that receives a token decodes it through TokenUtils.
 * isStale and needsRefershing compare the token's expiration in seconds with Time.currentTime.
 * CachedBasicAuthenticator uses the two checks to choose between a fresh login and a cache
 * refresh.
 */
package com.zallador.sci.idm.client.auth;

import com.zallador.sci.entities.SAGCloudUser;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.idm.client.auth.utils.TokenUtils;

import java.util.logging.Logger;

import org.keycloak.common.util.Time;
import org.keycloak.representations.AccessToken;

public class BasicAuthResponse implements SAGPrincipal<AuthenticationResponse> {

    private static final Logger log = Logger.getLogger("" + BasicAuthResponse.class);
    private AccessToken accessToken;
    /**
     * At 0, needsRefershing turns true exactly when the token is already expired, matching
     * isStale.
     */
    private long minimalTTL = 0;           // in seconds
    private String access_token_str;
    private AuthenticationResponse authResponse;

    public SAGCloudUser getUserInfo() {
        return (authResponse != null) ? authResponse.getUserInfo() : null;
    }

    public BasicAuthResponse(String tokenString, long ttl) {
        this.access_token_str = tokenString;
        this.authResponse = new AuthenticationResponse(tokenString);
        accessToken = TokenUtils.toAccessToken(access_token_str);
        minimalTTL = ttl;
    }

    public BasicAuthResponse(String tokenString) {
        this.access_token_str = tokenString;
        this.authResponse = new AuthenticationResponse(tokenString);
        accessToken = TokenUtils.toAccessToken(access_token_str);
    }


    public BasicAuthResponse(String tokenString, long ttl, SAGCloudUser user) {
        this.authResponse = new AuthenticationResponse(tokenString, user);
        this.access_token_str = tokenString;
        accessToken = TokenUtils.toAccessToken(access_token_str);
        minimalTTL = ttl;
    }


    public BasicAuthResponse(String tokenString, SAGCloudUser user) {
        this.authResponse = new AuthenticationResponse(tokenString, user);
        this.access_token_str = tokenString;
        accessToken = TokenUtils.toAccessToken(access_token_str);
    }


    /**
     * access_token_str is never set on this path, so getBearerToken and getAccess_token_str return
     * null for such instances.
     */
    public BasicAuthResponse(AuthenticationResponse response, long ttl) {
        this.authResponse = response;
        accessToken = TokenUtils.toAccessToken(authResponse.getAuthToken());
        minimalTTL = ttl;
    }

    /**
     * Leaves every field null, so both expiry checks return false and getUserInfo returns null.
     */
    public BasicAuthResponse() {
    }


    public AccessToken getAccessToken() {
        return accessToken;
    }


    public boolean isStale() {
        // Without a decoded token the response is never reported stale.
        if (accessToken == null) {
            return false;
        }
        // expiration time is in seconds
        return Time.currentTime() >= accessToken.getExpiration();
    }

    public String getAccess_token_str() {
        return access_token_str;
    }

    public boolean needsRefershing() {
        if (accessToken == null) {
            return false;
        }

        // Example: expiration 1000, now 975, minimalTTL 30 gives 25 <= 30, so true; at now 960 it
        // gives 40, so false.
        return accessToken.getExpiration() - Time.currentTime() <= minimalTTL;
    }

    public String getBearerToken() {
        return this.access_token_str;
    }

    @Override
    public AuthenticationResponse getPrincipal() {
        return this.authResponse;
    }


}
