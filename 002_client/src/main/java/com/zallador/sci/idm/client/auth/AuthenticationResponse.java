/*
 * Immutable pair of a raw token string and an optional user profile, which BasicAuthResponse hands
 * out as its principal.
 */
package com.zallador.sci.idm.client.auth;

import com.zallador.sci.entities.SAGCloudUser;

import java.io.Serializable;

public class AuthenticationResponse implements Serializable {

    private final String authToken;
    private final SAGCloudUser userInfo;

    /**
     * Token-only form: userInfo stays null, so BasicAuthResponse.getUserInfo returns null for it.
     */
    public AuthenticationResponse(final String tokenString) {
        this.authToken = tokenString;
        this.userInfo = null;
    }

    public AuthenticationResponse(final String tokenString, SAGCloudUser user) {
        this.authToken = tokenString;
        this.userInfo = user;
    }

    public String getAuthToken() {
        return authToken;
    }

    public SAGCloudUser getUserInfo() {
        return userInfo;
    }
}
