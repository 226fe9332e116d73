/*
 * Writes a plain-text page that describes the caller as IDMUtils reads it. It prints the profile's
 * name, tenant and roles when a profile exists, then always the user id, the ID token's preferred
 * user name and the access token's issuer, each shown as null when absent. WebAppTest compares
 * these lines verbatim.
 */
package com.zallador.sci.example;

import com.zallador.sci.entities.SAGCloudUser;
import com.zallador.sci.idm.client.core.SAGCloudIdToken;
import com.zallador.sci.idm.client.utils.IDMUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.keycloak.representations.AccessToken;

/**
 * The protected page: shows who is logged in, as IDMUtils reads it from the session.
 */
public class UserPage extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		PrintWriter out = resp.getWriter();
		SAGCloudUser user = IDMUtils.getUserInfo(req);
		if (user != null) {
			out.println("user: " + user.getUserName() + " (" + user.getFirstName() + " " + user.getLastName() + ")");
			out.println("tenant: " + user.getTenantId());
			// Copying the roles into a TreeSet sorts them, so the output order is stable, for
			// example [admin, user].
			out.println("roles: " + new TreeSet<>(user.getRoles()));
		} else {
			out.println("user: none");
		}
		// These lines are printed even without a profile, so a bearer-token request shows "user:
		// none" followed by "user id: null".
		out.println("user id: " + IDMUtils.getUserId(req));
		SAGCloudIdToken idToken = IDMUtils.getIDToken(req);
		out.println("id token of: " + (idToken == null ? null : idToken.getPreferredUsername()));
		AccessToken accessToken = IDMUtils.getAccessToken(req);
		out.println("access token from: " + (accessToken == null ? null : accessToken.getIssuer()));
	}
}
