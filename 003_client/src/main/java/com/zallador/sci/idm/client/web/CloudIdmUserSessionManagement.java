package com.zallador.sci.idm.client.web;

import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.keycloak.adapters.spi.SessionIdMapper;
import org.keycloak.adapters.spi.UserSessionManagement;

/**
 * Carries out a back-channel logout of the IDM server: the HTTP sessions it names are dropped from
 * the filter's session id mapper, so the session store logs them out on their next request, and
 * the registered platform adapter is told of them.
 */
public class CloudIdmUserSessionManagement implements UserSessionManagement {

	private static final Logger log = Logger.getLogger("" + CloudIdmUserSessionManagement.class);
	private final HttpServletRequest request;

	public CloudIdmUserSessionManagement(HttpServletRequest request) {
		this.request = request;
	}

	private SessionIdMapper getSessionIdMapper() {
		return (SessionIdMapper) request.getServletContext().getAttribute(SessionIdMapper.class.getName());
	}

	@Override
	public void logoutAll() {
		log.log(Level.INFO, "logout of all sessions requested by the IDM server");
		SessionIdMapper idMapper = getSessionIdMapper();
		if (idMapper != null) {
			idMapper.clear();
		}
	}

	@Override
	public void logoutHttpSessions(List<String> ids) {
		log.log(Level.INFO, "logout of sessions {0} requested by the IDM server", ids);
		SessionIdMapper idMapper = getSessionIdMapper();
		if (idMapper != null) {
			for (String id : ids) {
				idMapper.removeSession(id);
			}
		}
		PlatformCloudIDMAdapter callback = (PlatformCloudIDMAdapter) request.getServletContext()
				.getAttribute(PlatformCloudIDMAdapter.class.getName());
		if (callback != null) {
			callback.onSSOLogout(request, ids);
		}
	}
}
