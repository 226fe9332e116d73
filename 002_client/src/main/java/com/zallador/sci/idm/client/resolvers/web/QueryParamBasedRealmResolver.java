/*
 * Reads the tenant name from the query parameter named by QueryParamName, defaulting to tenant-id,
 * on the Keycloak request stored under REQUEST_OBJECT. An absent parameter yields a Tenant with a
 * null name, after a FINE log of the request URI and path. Exceptions while reading become
 * IllegalStateException.
 */
package com.zallador.sci.idm.client.resolvers.web;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.adapters.spi.HttpFacade;

public class QueryParamBasedRealmResolver implements TenantResolver {
	private static final Logger log = Logger.getLogger(QueryParamBasedRealmResolver.class.toString());

	@Override
	public Tenant getTenantInfo(Map<String, Object> realmContext) {
		log.log(Level.FINE, "resolving realm name using QueryParam strargery");
		Object paramNameInFilterCofnig = realmContext.get(ParameterName.QueryParamName.name());
		// The cast is outside the try, so a wrong object type escapes as ClassCastException. A
		// null request fails inside readQueryParam instead and is wrapped.
		HttpFacade.Request request = (HttpFacade.Request) realmContext.get(REQUEST_OBJECT);
		String realm;
		try {
			if (paramNameInFilterCofnig != null) {
				String queryParam = paramNameInFilterCofnig.toString();
				log.log(Level.FINE, " queryParamName resolved to  {0}", queryParam);
				realm = readQueryParam(queryParam, request);
			} else {
				log.log(Level.FINE, " no Query Pram name configured in filter config..using default param name  {0}", DEFAULT_QUERY_PARAM_NAME);
				realm = readQueryParam(DEFAULT_QUERY_PARAM_NAME, request);
			}

		} catch (Exception e) {
			log.log(Level.SEVERE, "error while reading queryparam ", e);
			throw new IllegalStateException("error while reading queryparam ", e);
		}
		if (realm == null) {
			// Only reached with a non-null request, since a null one already threw inside the try.
			log.log(Level.FINE, " realm could not be resolved from url : {0} ", request.getURI() + " " + request.getRelativePath());
		}
		log.log(Level.FINE, " realm name resolved to : {0} ", realm);
		return new Tenant(realm);
	}
	private String readQueryParam(String paramName,HttpFacade.Request request){
		return  request.getQueryParamValue(paramName);
	
	}

	
}
