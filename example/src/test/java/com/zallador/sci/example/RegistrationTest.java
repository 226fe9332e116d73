package com.zallador.sci.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.resolvers.TenantResolutionStatergy;
import com.zallador.sci.idm.client.web.IDMWebUtils;
import com.zallador.sci.idm.client.web.IdmClientConfiguration;
import com.zallador.sci.idm.client.web.TenantResolution;
import com.zallador.sci.idm.client.web.annotation.IDMConfiguration;

import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Filters registered from an initializer through IDMWebUtils, one web app per form of the call.
 */
@IDMConfiguration(name = "PathFilter", tenantResolution = @TenantResolution(statergy = TenantResolutionStatergy.PathIndexBased))
public class RegistrationTest extends StandInSupport {

	/**
	 * A plain JDK client has no cookie handler and follows no redirects, so the 302 to the login
	 * page is seen directly.
	 */
	private static final HttpClient client = HttpClient.newHttpClient();

	/**
	 * Lets a registration call throw ServletException, which the initializer lambda passes on.
	 */
	interface Registration {
		void register(ServletContext ctx) throws ServletException;
	}

	private static IdmClientConfiguration pathConfig() {
		// Reads this test class's own IDMConfiguration, then points the configuration at the
		// example app's adapter config file.
		IdmClientConfiguration config = new IdmClientConfiguration(RegistrationTest.class.getAnnotation(IDMConfiguration.class));
		config.setSagIdmConfigFileURI(new File("src/main/webapp/idm-config/sci-idm-config.json").toURI());
		return config;
	}

	private static void addApp(Tomcat tomcat, String path, Registration registration) {
		Context ctx = tomcat.addContext(path, new File("src/main/webapp").getAbsolutePath());
		Tomcat.addServlet(ctx, "page", new UserPage());
		ctx.addServletMappingDecoded("/*", "page");
		// The registration runs inside an initializer during context startup, which is when a
		// ServletContext still accepts new filters.
		ctx.addServletContainerInitializer((classes, servletContext) -> registration.register(servletContext), null);
	}

	@BeforeAll
	public static void start() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("registration-tomcat").toString());
		// Port 0 binds a free port, and startIdm reads the actual port back from the connector.
		tomcat.setPort(0);
		tomcat.getConnector();
		addApp(tomcat, "/default", ctx -> IDMWebUtils.registerCloudIDM(ctx));
		addApp(tomcat, "/annotated", ctx -> IDMWebUtils.registerCloudIDM(ctx, HeaderFilter.class));
		addApp(tomcat, "/plain", ctx -> IDMWebUtils.registerCloudIDM(ctx, PlainFilter.class));
		// Registering twice, first with defaults and then with a plain class, must still leave one
		// filter.
		addApp(tomcat, "/twice", ctx -> {
			IDMWebUtils.registerCloudIDM(ctx);
			IDMWebUtils.registerCloudIDM(ctx, PlainFilter.class);
		});
		addApp(tomcat, "/disabled", ctx -> IDMWebUtils.registerCloudIDM(ctx, DisabledFilter.class));
		addApp(tomcat, "/config", ctx -> IDMWebUtils.registerCloudIDM(ctx, pathConfig()));
		// Class and configuration are given together, and the last test shows that the
		// configuration's strategy and filter name win.
		addApp(tomcat, "/classconfig", ctx -> IDMWebUtils.registerCloudIDM(ctx, HeaderFilter.class, pathConfig()));
		tomcat.start();
		// Runs after tomcat.start because startIdm needs the bound port for the realms' admin
		// URLs.
		startIdm(tomcat);
	}

	private static ServletContext servletContext(String path) {
		return ((Context) tomcat.getHost().findChild(path)).getServletContext();
	}

	private static String loginRealm(HttpResponse<String> response) {
		assertEquals(302, response.statusCode(), response.body());
		String location = response.headers().firstValue("Location").orElseThrow();
		assertTrue(location.startsWith(idmUrl + "/realms/"), location);
		// Takes the segment after /realms/; for example, idmUrl + "/realms/acme/protocol/..."
		// gives "acme".
		return location.substring(idmUrl.length() + "/realms/".length()).split("/")[0];
	}

	@Test
	public void defaultsAndAnnotationFreeFiltersRegisterOnceForEveryUrl() throws Exception {
		for (String path : new String[] { "/default", "/plain", "/twice" }) {
			assertEquals(1, servletContext(path).getFilterRegistrations().size());
			assertEquals(List.of("/*"), List.copyOf(servletContext(path).getFilterRegistration("SAGCloudIDMFilter").getUrlPatternMappings()));
			// The default configuration resolves by host, so X-Forwarded-Host acme.example.com
			// leads to realm acme.
			assertEquals("acme", loginRealm(get(client, app + path + "/orders", "X-Forwarded-Host", "acme.example.com")));
		}
		assertTrue(servletContext("/disabled").getFilterRegistrations().isEmpty());
		// With the filter disabled, the page is served unprotected.
		assertEquals(200, get(client, app + "/disabled/orders").statusCode());
	}

	@Test
	public void idmConfigurationSettingsAreInForce() throws Exception {
		String base = app + "/annotated";
		assertEquals(List.of("/app/*"), List.copyOf(servletContext("/annotated").getFilterRegistration("HeaderFilter").getUrlPatternMappings()));
		assertInstanceOf(ExampleCallback.class, servletContext("/annotated").getAttribute(PlatformCloudIDMAdapter.class.getName()));
		assertEquals("globex", loginRealm(get(client, base + "/app/orders", "X-Tenant", "globex")));
		// Without X-Tenant no tenant resolves, and the filter answers 403.
		assertEquals(403, get(client, base + "/app/orders").statusCode());
		assertEquals(200, get(client, base + "/app/public/about").statusCode());
		assertEquals(200, get(client, base + "/app/orders?preview=1").statusCode());
		// The header is sent as x-health, so this checks that the skip header matches whatever its
		// case.
		assertEquals(200, get(client, base + "/app/orders", "x-health", "1").statusCode());
		// The SkipOptionsHook lets OPTIONS requests through to the page.
		assertEquals(200, send(client, "OPTIONS", base + "/app/orders").statusCode());
		assertEquals(200, get(client, base + "/other").statusCode());
	}

	@Test
	public void aGivenConfigurationDecidesStrategyAndConfigFile() throws Exception {
		assertEquals("acme", loginRealm(get(client, app + "/config/acme/orders")));
		// pathConfig's path strategy overrides HeaderFilter's header resolution: the realm comes
		// from the path segment globex even though X-Tenant says acme.
		assertEquals("globex", loginRealm(get(client, app + "/classconfig/globex/orders", "X-Tenant", "acme")));
		assertEquals(List.of("/*"), List.copyOf(servletContext("/classconfig").getFilterRegistration("PathFilter").getUrlPatternMappings()));
	}
}
