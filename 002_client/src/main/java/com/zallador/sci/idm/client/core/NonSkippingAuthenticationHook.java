/*
 * Hook that does nothing in preProcess and returns false from skipIdmInvocatoion for every
 * request, so no request is ever skipped.
 */
package com.zallador.sci.idm.client.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NonSkippingAuthenticationHook implements IDMPreAuthenticationHook {

	@Override
	public void preProcess(HttpServletRequest req, HttpServletResponse res) {
	}

	@Override
	public boolean skipIdmInvocatoion(HttpServletRequest req) {
		return false;
	}

}
