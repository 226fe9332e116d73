package com.zallador.sci.idm.client.web;

import org.keycloak.adapters.spi.SessionIdMapper;

/**
 * Updates the SSO session id mapper from outside the filter, for instance when the container ends
 * an HTTP session.
 */
public enum SAGSessionIdMapperUpdater {
	EXTERNAL;

	public void removeSession(SessionIdMapper idMapper, String httpSessionId) {
		idMapper.removeSession(httpSessionId);
	}
}
