/*
 * Adapter whose shouldCallback always returns false instead of the interface default, true.
 */
package com.zallador.sci.idm.client.core;

import javax.servlet.http.HttpServletRequest;

public class NoOpPlatformAdapter implements PlatformCloudIDMAdapter {

	@Override
	public boolean shouldCallback(HttpServletRequest request) {
		return false;
	}
	
}
