/*
 * Takes the tenant name from one slash-separated segment of the RELATIVE_PATH entry, using
 * PathIndex or the default 1, and removes any query string.
 */
package com.zallador.sci.idm.client.resolvers.web;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PathBasedTenantResolver implements TenantResolver {

	private static final Logger log = Logger.getLogger(PathBasedTenantResolver.class.toString());

	// as index starts from 0, second occurrence will always be realm
	private static final int DEFAULT_URI_INDEX = 1;

	@Override
	public Tenant getTenantInfo(Map<String, Object> realmContext) {
		log.log(Level.FINE, "resolving realm name using Path in URL  ");

		// A missing RELATIVE_PATH entry fails here with NullPointerException.
		String path = realmContext.get(RELATIVE_PATH).toString();
		log.log(Level.FINE, " path resolved to  {0}", path);

		Integer uri_index = DEFAULT_URI_INDEX;
		Object o = realmContext.get(ParameterName.PathIndex.name());
		if (o != null) {
			// A PathIndex value that is not an Integer fails with ClassCastException.
			uri_index = (Integer) o;
		}

		if (path == null) {
			throw new IllegalStateException("Not able to resolve realm from the request path!");
		}
		log.log(Level.FINE, " realm name will be resolved to entry after  {0} occurrence of  / in ", path);

		// The leading slash makes element 0 empty, so /acme/orders splits into "", acme and
		// orders, and index 1 gives acme. An index past the end throws
		// ArrayIndexOutOfBoundsException.
		String realm = path.split("/")[uri_index];
		if (realm.contains("?")) {
			// keep only the part before the query string
			realm = realm.split("\\?")[0];
		}

		log.log(Level.FINE, " realm name resolved to : {0} ", realm);

		return new Tenant(realm);
	}

}
