/*
 * Reads the tenant name from the request header named by HeaderName, falling back to Tenant, using
 * the Keycloak request stored under REQUEST_OBJECT. An absent header is not an error. The value is
 * null, a FINE message records the request URI and path, and a Tenant with a null name is
 * returned. Exceptions while reading are wrapped in IllegalStateException.
 */
package com.zallador.sci.idm.client.resolvers.web;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.adapters.spi.HttpFacade;

public class HeaderBasedTenantResolver implements TenantResolver {
	private static final Logger log = Logger.getLogger(HeaderBasedTenantResolver.class.toString());

	private static final String DEFAULT_HEADER_NAME = "Tenant";

	@Override
	public Tenant getTenantInfo(Map<String, Object> realmContext) {
		log.log(Level.FINE, "resolving realm name using Header strargery");
		Object headerNameInFilterConfig = realmContext.get(ParameterName.HeaderName.name());
		// The cast is outside the try, so a wrong object type escapes as ClassCastException rather
		// than IllegalStateException.
		HttpFacade.Request request = (HttpFacade.Request) realmContext.get(REQUEST_OBJECT);
		String realm;
		try {
			if (headerNameInFilterConfig != null) {
				String header = headerNameInFilterConfig.toString();
				log.log(Level.FINE, " HeaderName resolved to  {0}", header);
				realm = readHeader(header, request);
			} else {
				log.log(Level.FINE, " no Query Pram name configured in filter config..using default param name  {0}", DEFAULT_HEADER_NAME);
				realm = readHeader(DEFAULT_HEADER_NAME, request);
			}

		} catch (Exception e) {
			log.log(Level.SEVERE, "error while reading queryparam ", e);
			throw new IllegalStateException("error while reading queryparam ", e);
		}
		// The request is non-null here, since a null request would already have thrown inside the
		// try.
		if (realm == null) {
			log.log(Level.FINE, " realm could not be resolved from url : {0} ", request.getURI() + " " + request.getRelativePath());
		}
		log.log(Level.FINE, " realm name resolved to : {0} ", realm);

		return new Tenant(realm);
	}

	private String readHeader(String headerName, HttpFacade.Request request) {
		return request.getHeader(headerName);

	}

}
