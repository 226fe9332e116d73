/*
 * Reads the tenant name from a request cookie, taking the cookie name from the CookieName entry or
 * falling back to Tenant-Name. The request is the Keycloak HttpFacade.Request stored under
 * REQUEST_OBJECT. Any failure while reading is logged and rethrown as IllegalStateException.
 */
package com.zallador.sci.idm.client.resolvers.web;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.adapters.spi.HttpFacade;

public class CookieBasedTenantResolver implements TenantResolver {
	private static final Logger log = Logger.getLogger(CookieBasedTenantResolver.class.toString());

	private static final String DEFAULT_COOKIE_NAME = "Tenant-Name";

	@Override
	public Tenant getTenantInfo(Map<String, Object> realmContext) {
		log.log(Level.FINE, "resolving realm name using Cookie strargery");
		Object cookieNameInFilterCofnig = realmContext.get(ParameterName.CookieName.name());
		String realm;
		try {
			// The cast sits inside the try, so a wrong request object type also surfaces as
			// IllegalStateException.
			HttpFacade.Request request = (HttpFacade.Request) realmContext.get(REQUEST_OBJECT);
			if (cookieNameInFilterCofnig != null) {
				String cookie = cookieNameInFilterCofnig.toString();
				log.log(Level.FINE, " cookiename resolved to  {0}", cookie);
				realm = readCookie(cookie, request);
			} else {
				log.log(Level.FINE, " no cookie name configured in filter config/context.. trying with default cookei name {0}", DEFAULT_COOKIE_NAME);
				realm = readCookie(DEFAULT_COOKIE_NAME, request);
			}

		} catch (Exception e) {
			log.log(Level.SEVERE, "error while reading cookie ", e);
			throw new IllegalStateException("error while reading cookie ", e);
		}
		log.log(Level.FINE, " realm name resolved to : {0} ", realm);

		return new Tenant(realm);
	}

	private String readCookie(String cookieName, HttpFacade.Request request) {
		// A request without the cookie leaves the tenant unresolved.
		HttpFacade.Cookie cookie = request.getCookie(cookieName);
		return cookie == null ? null : cookie.getValue();

	}

}
