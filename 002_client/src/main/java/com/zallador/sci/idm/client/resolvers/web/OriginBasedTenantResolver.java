/*
 * Derives the tenant name from one dot-separated label of the host-name entry, after dropping any
 * colon suffix such as a port. The label index comes from PathIndex and defaults to 0, so
 * app.example.com yields app. An IPv4 literal, and any failure during the lookup (including an
 * index past the last label), make the method return null instead of a Tenant. Without a host-name
 * entry it returns a Tenant whose name is null.
 */
package com.zallador.sci.idm.client.resolvers.web;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class OriginBasedTenantResolver implements TenantResolver {
	private static final Logger log = Logger.getLogger(OriginBasedTenantResolver.class.toString());
	private static final String DOT_SEPERATOR = "\\.";
	private static final Pattern IPV4_PATTERN = Pattern.compile(
			"^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

	private static final Pattern IPV6_STD_PATTERN = Pattern.compile(
			"(?<![:.\\w])(?:[A-F0-9]{1,4}:){7}[A-F0-9]{1,4}(?![:.\\w])");

	@Override
	public Tenant getTenantInfo(Map<String, Object> realmContext) {
		log.log(Level.FINE, "resolving realm name using URL Based statergy");
		String origin = null;
		String realmName = null;
		if (realmContext.get(HOST_NAME) != null) {
			// Keeps only the text before the first colon, so host:8080 becomes host.
			origin = realmContext.get(HOST_NAME).toString().split(":")[0];
			log.log(Level.FINE, " Hostname resolved to  {0}", origin);

			Integer index = (Integer) realmContext.get(ParameterName.PathIndex.name());

			if (origin != null) {
				try {
					// The IllegalStateException thrown below is caught by the handler further
					// down, so callers get null, not the exception.
					if (isIPv4Address(origin)) {
						log.log(Level.SEVERE,
								"ip4/ip6 address not supported with orignin based tenant resolver.please configure a valid hostname",
								realmContext.get(URI).toString());
						throw new IllegalStateException(
								"ip4/ip6 address not supported with origin based tenant resolver.please configure a valid hostname");
					}
					
					log.log(Level.FINE, " hostname resolved to  {0}", origin);
					// With index 1, shop.eu.example.com splits into shop, eu, example and com, and
					// the result is eu.
					realmName = origin.split(DOT_SEPERATOR)[index != null ? index.intValue() : 0];
				} catch (Exception e) {
					log.log(Level.SEVERE, " could not resolve the origin  from  {0}", realmContext.get(HOST_NAME).toString());
					return null;
				}
			}
		}
		log.log(Level.FINE, " realm name resolved to : {0} ", realmName);

		return new Tenant(realmName);
	}

	public static boolean isIPv4Address(final String input) {
		return IPV4_PATTERN.matcher(input).matches();
	}

	public static boolean isIPv6StdAddress(final String input) {
		return IPV6_STD_PATTERN.matcher(input).matches();
	}

	public static boolean isIPv6Address(final String input) {
		return isIPv6StdAddress(input);
	}
}
