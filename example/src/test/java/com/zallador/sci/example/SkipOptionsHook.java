/*
 * A pre-authentication hook that does nothing before authentication and lets a request bypass the
 * IDM filter only when its method is exactly "OPTIONS".
 */
package com.zallador.sci.example;

import com.zallador.sci.idm.client.core.IDMPreAuthenticationHook;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SkipOptionsHook implements IDMPreAuthenticationHook {

	@Override
	public void preProcess(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	public boolean skipIdmInvocatoion(HttpServletRequest req) {
		return "OPTIONS".equals(req.getMethod());
	}
}
