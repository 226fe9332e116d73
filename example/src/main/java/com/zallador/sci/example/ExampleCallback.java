/*
 * Logs each event that the IDM filter reports through PlatformCloudIDMAdapter. A logon is logged
 * with the profile's user name and the ID token's preferred user name, a login failure with the
 * request URI, and an SSO logout with the list of session ids. WebAppTest formats these records
 * and matches the exact texts, so rewording a message breaks those tests.
 */
package com.zallador.sci.example;

import com.zallador.sci.entities.SAGCloudUser;
import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.core.SAGCloudIdToken;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The example's post-authentication callback: it logs what the IDM filter tells it.
 */
public class ExampleCallback implements PlatformCloudIDMAdapter {

	/**
	 * The logger is named after the class, so a handler added to it by that name receives these
	 * records.
	 */
	private static final Logger log = Logger.getLogger(ExampleCallback.class.getName());

	@Override
	public void onSuccesfulLogon(SAGCloudUser userProfile, SAGCloudIdToken idToken, HttpServletRequest req, HttpServletResponse res) {
		// Either argument may be null, in which case its placeholder prints null instead of
		// throwing.
		log.log(Level.INFO, "logon of {0} with ID token of {1}", new Object[] {
				userProfile == null ? null : userProfile.getUserName(), idToken == null ? null : idToken.getPreferredUsername() });
	}

	@Override
	public void onLoginFailure(HttpServletRequest req, HttpServletResponse res) {
		log.log(Level.INFO, "login failure on {0}", req.getRequestURI());
	}

	@Override
	public void onSSOLogout(HttpServletRequest req, List<String> platformSessionIds) {
		log.log(Level.INFO, "SSO logout of sessions {0}", platformSessionIds);
	}
}
