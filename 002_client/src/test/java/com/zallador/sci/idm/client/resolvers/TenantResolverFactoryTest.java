/*
 * Checks that the singleton resolver factory takes the tenant from the part of the request that
 * each resolution strategy names, and that it returns null or throws when that part is missing or
 * a setting is bad. Each case builds a fresh context map with the same fixed relative path, host,
 * fake servlet context and fake request. The map also holds an optional strategy and at most one
 * extra parameter, each keyed by enum name. The test then reads the resolved tenant's name, or
 * null.
 */
package com.zallador.sci.idm.client.resolvers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolverInitalizer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class TenantResolverFactoryTest {

	private final TenantResolverFactory factory = TenantResolverFactory.getInstance();

	/**
	 * The field stays null until initalize runs, so the expected name "initialised" holds only if
	 * the factory calls initalize before getTenantInfo.
	 */
	public static class FixedTenantResolver implements TenantResolverInitalizer {
		private String tenant;

		@Override
		public void initalize() {
			tenant = "initialised";
		}

		@Override
		public Tenant getTenantInfo(Map<String, Object> req) {
			return new Tenant(tenant);
		}
	}

	/**
	 * The strategy may be an enum constant or a plain String, and both forms are exercised; a null
	 * strategy or a null param leaves that key out of the map.
	 */
	private Map<String, Object> context(Object statergy, ParameterName param, Object setting) {
		Map<String, Object> context = new HashMap<>();
		// This path differs from the fake request's "/acme/orders". Because the regex below
		// matches only "/acme/orders/globex", its result shows that the resolvers read this key.
		context.put("RELATIVE_PATH", "/acme/orders/globex");
		// The host includes a port, and host-name resolution has to ignore it.
		context.put("host-name", "initech.example.com:8080");
		context.put("SERVLET_CONTEXT", Fakes.servletContext(Map.of("TenantId", "ctx-tenant", "Realm", "realm-param"), false));
		context.put("REQUEST_OBJECT", Fakes.request("/acme/orders", Map.of("Tenant", "from-header", "X-Tenant", "x-header"),
				Map.of("tenant-id", "from-query"), Map.of("Tenant-Name", "from-cookie")));
		if (statergy != null) {
			context.put(ParameterName.TenantResolutionStatergy.name(), statergy);
		}
		if (param != null) {
			context.put(param.name(), setting);
		}
		return context;
	}

	private String resolve(Object statergy, ParameterName param, Object setting) {
		Tenant tenant = factory.getTenantInfo(context(statergy, param, setting));
		return tenant == null ? null : tenant.getName();
	}

	@Test
	public void eachStrategyReadsItsPartOfTheRequest() {
		assertEquals("acme", resolve(TenantResolutionStatergy.PathIndexBased, null, null));
		// Path indexes count from 1: index 2 of /acme/orders/globex is "orders", while the default
		// gives the first segment, "acme".
		assertEquals("orders", resolve(TenantResolutionStatergy.PathIndexBased, ParameterName.PathIndex, 2));
		// The regex travels under the PathIndex parameter, and group 1 of its match against
		// /acme/orders/globex is "globex".
		assertEquals("globex", resolve("PathRegexBased", ParameterName.PathIndex, "^/acme/orders/([^/]+)$"));
		assertEquals("from-header", resolve(TenantResolutionStatergy.HeaderBased, null, null));
		assertEquals("x-header", resolve(TenantResolutionStatergy.HeaderBased, ParameterName.HeaderName, "X-Tenant"));
		assertEquals("from-cookie", resolve(TenantResolutionStatergy.CookieBased, null, null));
		assertEquals("from-query", resolve(TenantResolutionStatergy.QueryParamBased, null, null));
		assertEquals("initech", resolve(TenantResolutionStatergy.HostNameBased, null, null));
		// Host labels count from 0: the default gives "initech", and index 1 of
		// initech.example.com gives "example".
		assertEquals("example", resolve(TenantResolutionStatergy.HostNameBased, ParameterName.PathIndex, 1));
		// With no strategy in the context, the factory falls back to host-name resolution.
		assertEquals("initech", resolve(null, null, null));
		assertEquals("ctx-tenant", resolve(TenantResolutionStatergy.ContextParamBased, null, null));
		assertEquals("realm-param", resolve(TenantResolutionStatergy.ContextParamBased, ParameterName.ServletContextParamName, "Realm"));
		assertEquals("cli-tenant", resolve(TenantResolutionStatergy.ApplicationArgumentBased, ParameterName.ApplicationArgumentValue, "cli-tenant"));
		// The EnvironmentBased strategy is satisfied by a system property here, and the property
		// stays set after the test.
		System.setProperty("SciTenant", "sys-tenant");
		assertEquals("sys-tenant", resolve(TenantResolutionStatergy.EnvironmentBased, ParameterName.EnvironmentVariableName, "SciTenant"));
		assertEquals("initialised", resolve(TenantResolutionStatergy.Custom, ParameterName.TenantResolverClassName,
				FixedTenantResolver.class.getName()));
	}

	@Test
	public void missingValuesAndBadSettingsFailAsDocumented() {
		// An unknown strategy name throws IllegalArgumentException, and Custom without a class
		// name throws IllegalStateException. The missing values below yield null instead of an
		// exception.
		assertThrows(IllegalArgumentException.class, () -> resolve("NoSuchStatergy", null, null));
		assertThrows(IllegalStateException.class, () -> resolve(TenantResolutionStatergy.Custom, null, null));
		assertNull(resolve(TenantResolutionStatergy.CookieBased, ParameterName.CookieName, "none"));
		assertNull(resolve(TenantResolutionStatergy.HeaderBased, ParameterName.HeaderName, "X-Missing"));
		assertNull(resolve(TenantResolutionStatergy.ContextParamBased, ParameterName.ServletContextParamName, "Missing"));
		assertNull(resolve(TenantResolutionStatergy.ApplicationArgumentBased, null, null));
		assertNull(resolve(TenantResolutionStatergy.EnvironmentBased, ParameterName.EnvironmentVariableName, "NoSuchProperty"));
		assertNull(resolve(TenantResolutionStatergy.PathRegexBased, ParameterName.PathIndex, "^/nomatch/(.*)$"));

		// An IPv4 host yields no tenant, whereas a dotted host name would give its first label.
		Map<String, Object> ipHost = context(TenantResolutionStatergy.HostNameBased, null, null);
		ipHost.put("host-name", "127.0.0.1:8080");
		assertNull(factory.getTenantInfo(ipHost));
	}
}
