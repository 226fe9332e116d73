/*
 * Mutable holder that Jackson fills from the JSON body of the user-profile endpoints, carrying the
 * token string and the user's profile side by side.
 */
package com.zallador.sci.idm.client.auth;

import com.zallador.sci.entities.SAGCloudUser;

class AuthResponse {
    public String authToken;
    public SAGCloudUser userInfo;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public SAGCloudUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SAGCloudUser userInfo) {
        this.userInfo = userInfo;
    }
    public AuthResponse() {
    }
}
