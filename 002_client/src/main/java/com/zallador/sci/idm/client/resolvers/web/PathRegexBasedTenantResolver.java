/*
 * Takes the tenant name from the first capture group of the regular expression held in PathIndex,
 * applied to RELATIVE_PATH.
 */
package com.zallador.sci.idm.client.resolvers.web;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathRegexBasedTenantResolver implements TenantResolver {

	private static final Logger log = Logger.getLogger(PathRegexBasedTenantResolver.class.toString());

	@Override
	public Tenant getTenantInfo(Map<String, Object> realmContext) {
		log.log(Level.FINE, "resolving the Path in URL");
		
		//extract path from the uri
		String path = realmContext.get(RELATIVE_PATH).toString();
		log.log(Level.FINE, "path resolved to  {0}", path);
		
		//get the regular expression in pathIndex
		Object o = realmContext.get(ParameterName.PathIndex.name());
		log.log(Level.FINE, "path Index resolved to  {0}", o);
		// String.valueOf turns a missing PathIndex into the pattern "null", which matches only
		// that literal text.
		String regEx = String.valueOf(o);
		String realm= null;
		try {
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(path);
			// The result of find is not checked. Without a match, or without a group in the
			// pattern, group(1) throws, and the catch leaves realm null: the tenant is unresolved.
			matcher.find();
			// For example, the pattern ^/([^/]+)/ applied to /acme/orders gives acme.
			realm = matcher.group(1);
			log.log(Level.FINE, "Realm name resolved to  {0}", realm);
		} catch(Exception e) {
			log.log(Level.SEVERE, "RegEx pattern mismatch!");
			e.printStackTrace();
		}

		return new Tenant(realm);
	}
}
