/*
 * Hook with two request callbacks: preProcess gets the request and response, and
 * skipIdmInvocatoion returns a yes/no answer for each request.
 */
package com.zallador.sci.idm.client.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IDMPreAuthenticationHook {
	public void preProcess (HttpServletRequest req, HttpServletResponse res);
	public boolean skipIdmInvocatoion(HttpServletRequest req);
}
