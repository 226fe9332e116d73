/*
 * Callback interface in which every method has a default, so implementers override only what they
 * need. By default shouldCallback returns true, and the logon, login-failure and SSO-logout
 * callbacks do nothing.
 */
package com.zallador.sci.idm.client.core;

import com.zallador.sci.entities.SAGCloudUser;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PlatformCloudIDMAdapter {
	
	
	default boolean shouldCallback(HttpServletRequest req) { return true; }
	default void onSuccesfulLogon(SAGCloudUser userProfile, SAGCloudIdToken  idToken, HttpServletRequest req, HttpServletResponse res) {}
	default void onLoginFailure(HttpServletRequest req, HttpServletResponse res) {}
	default void onSSOLogout(HttpServletRequest req, List<String> platformSessionIds) {}
	
}
