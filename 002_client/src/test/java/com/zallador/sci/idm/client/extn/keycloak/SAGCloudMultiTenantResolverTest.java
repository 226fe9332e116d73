/*
 * Tests SAGCloudMultiTenantResolver, which reads the tenant of each request by a configured
 * strategy and returns a KeycloakDeployment for that tenant's realm. Its settings come either from
 * a map passed in, with the servlet context under SERVLET_CONTEXT, or from an
 * IdmClientConfiguration stored as a context attribute, whose getInitConfigs supplies the strategy
 * setting and the config file URI. The three nested classes only carry the annotations such
 * configurations are built from.
 */
package com.zallador.sci.idm.client.extn.keycloak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.IDMPreAuthenticationHook;
import com.zallador.sci.idm.client.core.NoOpPlatformAdapter;
import com.zallador.sci.idm.client.core.NonSkippingAuthenticationHook;
import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.resolvers.Fakes;
import com.zallador.sci.idm.client.resolvers.TenantResolutionStatergy;
import com.zallador.sci.idm.client.web.IdmClientConfiguration;
import com.zallador.sci.idm.client.web.TenantResolution;
import com.zallador.sci.idm.client.web.annotation.CloudIdmEnabled;
import com.zallador.sci.idm.client.web.annotation.IDMConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.spi.HttpFacade;

public class SAGCloudMultiTenantResolverTest {

	/**
	 * Header strategy with paramValue X-Tenant, which getInitConfigs puts under the parameter name
	 * of the strategy.
	 */
	@IDMConfiguration(tenantResolution = @TenantResolution(statergy = TenantResolutionStatergy.HeaderBased, paramValue = "X-Tenant"))
	static class HeaderConfigured {
	}

	/**
	 * paramIndex 2 takes the PathIndexBased branch of getInitConfigs. For /app/acme/page the test
	 * expects index 2 to pick the second path segment.
	 */
	@IDMConfiguration(tenantResolution = @TenantResolution(statergy = TenantResolutionStatergy.PathIndexBased, paramIndex = 2))
	static class PathConfigured {
	}

	/**
	 * Carries only CloudIdmEnabled. The test expects its config to resolve by host name, and
	 * HostNameBased is the default strategy of TenantResolution.
	 */
	@CloudIdmEnabled
	static class DefaultConfigured {
	}

	/**
	 * Sets the header only when a value is given, and leaves the other request maps empty.
	 */
	private static HttpFacade.Request request(String path, String header, String value) {
		return Fakes.request(path, value == null ? Map.of() : Map.of(header, value), Map.of(), Map.of());
	}

	/**
	 * Copies the settings first because Map.of gives a map that cannot take the SERVLET_CONTEXT
	 * entry.
	 */
	private static SAGCloudMultiTenantResolver resolver(ServletContext ctx, Map<String, Object> settings) {
		Map<String, Object> all = new HashMap<>(settings);
		all.put("SERVLET_CONTEXT", ctx);
		return new SAGCloudMultiTenantResolver(all);
	}

	@Test
	public void resolvesOneDeploymentPerTenantFromTheDefaultConfigFile() {
		// Contexts built with true give the example-app resource, while one built with false and
		// no other file source makes resolve throw, as the next test shows.
		SAGCloudMultiTenantResolver resolver = resolver(Fakes.servletContext(Map.of(), true),
				Map.of("TenantResolutionStatergy", "HeaderBased", "HeaderName", "X-Tenant"));
		KeycloakDeployment acme = resolver.resolve(request("/page", "X-Tenant", "acme"));
		assertEquals("acme", acme.getRealm());
		assertEquals("example-app", acme.getResourceName());
		// The same tenant yields the same deployment instance on another path, so deployments are
		// kept per tenant.
		assertSame(acme, resolver.resolve(request("/other", "X-Tenant", "acme")));
		assertEquals("globex", resolver.resolve(request("/page", "X-Tenant", "globex")).getRealm());
		// A request without the header gives null rather than an exception.
		assertNull(resolver.resolve(request("/page", "X-Tenant", null)));

		// A subclass whose getIDMDeployment returns null makes resolve return null too.
		CloudIdmMultitenantResolver noDeployment = new CloudIdmMultitenantResolver() {
			@Override
			public Map<String, Object> getInitalContext() {
				return Map.of("TenantResolutionStatergy", "HeaderBased");
			}

			@Override
			protected KeycloakDeployment getIDMDeployment(HttpFacade.Request request, Tenant tenant) {
				return null;
			}
		};
		assertNull(noDeployment.resolve(request("/page", "Tenant", "acme")));
	}

	@Test
	public void configFileComesFromTheAbsoluteUriThenIdmConfigFileUriElseFails(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("idm.json");
		// Writes an adapter config naming a different resource, so the test can tell which file
		// was used.
		Files.writeString(file, "{\"auth-server-url\": \"http://localhost:8180\", \"resource\": \"other-app\", \"public-client\": true}");
		IdmClientConfiguration config = new IdmClientConfiguration(HeaderConfigured.class.getAnnotation(IDMConfiguration.class));
		config.setSagIdmConfigFileURI(file.toUri());
		ServletContext ctx = Fakes.servletContext(Map.of(), true);
		// The stored IdmClientConfiguration supplies the file URI through getInitConfigs, and that
		// file wins over the context's default, giving other-app.
		ctx.setAttribute(IdmClientConfiguration.class.getName(), config);
		assertEquals("other-app", resolver(ctx, Map.of()).resolve(request("/page", "X-Tenant", "acme")).getResourceName());

		// Without that attribute, an IdmConfigFileUri setting given as a plain path is used. The
		// strategy can be passed as the enum itself as well as its name.
		Map<String, Object> settings = Map.of("TenantResolutionStatergy", TenantResolutionStatergy.HeaderBased, "HeaderName",
				"X-Tenant", "IdmConfigFileUri", file.toString());
		assertEquals("other-app", resolver(Fakes.servletContext(Map.of(), false), settings)
				.resolve(request("/page", "X-Tenant", "acme")).getResourceName());
		// A path to a missing file falls back to the context's default file. With no file at all,
		// resolve throws IllegalStateException.
		assertEquals("example-app", resolver(Fakes.servletContext(Map.of(), true), Map.of("TenantResolutionStatergy", "HeaderBased",
				"IdmConfigFileUri", dir.resolve("missing.json").toString())).resolve(request("/page", "Tenant", "acme")).getResourceName());
		assertThrows(IllegalStateException.class, () -> resolver(Fakes.servletContext(Map.of(), false),
				Map.of("TenantResolutionStatergy", "HeaderBased")).resolve(request("/page", "Tenant", "acme")));
	}

	@Test
	public void theAnnotatedFilterClassDecidesStrategyCallbackAndHook() {
		ServletContext ctx = Fakes.servletContext(Map.of(), true);
		// Stores a configuration built from CloudIdmEnabled's nested config.
		ctx.setAttribute(IdmClientConfiguration.class.getName(),
				new IdmClientConfiguration(DefaultConfigured.class.getAnnotation(CloudIdmEnabled.class).config()));
		// The host gives the realm even though the path names another tenant, so the host-name
		// strategy is in force.
		assertEquals("globex", resolver(ctx, Map.of()).resolve(request("/acme/page", "Host", "globex.example.com")).getRealm());
		// After resolving, the context holds a NoOpPlatformAdapter and a
		// NonSkippingAuthenticationHook under the interface class names.
		assertInstanceOf(NoOpPlatformAdapter.class, ctx.getAttribute(PlatformCloudIDMAdapter.class.getName()));
		assertInstanceOf(NonSkippingAuthenticationHook.class, ctx.getAttribute(IDMPreAuthenticationHook.class.getName()));

		// Replacing the attribute and building a new resolver switches to the path-index strategy,
		// so the same host now yields the tenant from the path.
		ctx.setAttribute(IdmClientConfiguration.class.getName(),
				new IdmClientConfiguration(PathConfigured.class.getAnnotation(IDMConfiguration.class)));
		assertEquals("acme", resolver(ctx, Map.of()).resolve(request("/app/acme/page", "Host", "globex.example.com")).getRealm());
	}
}
