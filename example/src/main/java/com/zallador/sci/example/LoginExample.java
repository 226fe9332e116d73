package com.zallador.sci.example;

import com.zallador.sci.entities.SAGCloudUser;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.idm.client.auth.AuthenticationResponse;
import com.zallador.sci.idm.client.auth.utils.AuthenticationBuilder;
import com.zallador.sci.idm.client.auth.utils.AuthenticationBuilder.AuthType;
import com.zallador.sci.idm.client.auth.utils.TokenUtils;

import java.time.Instant;

/**
 * Logs a user in at the IDM server and prints the token's expiry and the user's profile.
 * Arguments: IDM server URL, tenant, user name and password.
 */
public class LoginExample {

	public static void main(String[] args) throws Exception {
		SAGPrincipal<AuthenticationResponse> login = AuthenticationBuilder.authenticator()
				.ofType(AuthType.BasicAuthAndUserProfile).against(args[0]).andUseTokenStore().build()
				.authenticate(args[1], null, args[2], args[3]);
		SAGCloudUser user = login.getUserInfo();
		System.out.println("token expires at " + Instant.ofEpochSecond(TokenUtils.toAccessToken(login.getBearerToken()).getExpiration()));
		System.out.println("user " + user.getUserName() + ": " + user.getFirstName() + " " + user.getLastName() + " <"
				+ user.getEmailId() + ">, roles " + user.getRoles() + ", tenant " + user.getTenantId());
	}
}
