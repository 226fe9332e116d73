package com.zallador.sci.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.SAGCloudUser;
import com.zallador.sci.idm.client.auth.AuthenticationException;
import com.zallador.sci.idm.client.auth.BasicAuthAuthenticator;
import com.zallador.sci.idm.client.utils.IDMUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.catalina.Context;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.keycloak.adapters.spi.SessionIdMapper;

/**
 * The example web app, as its web.xml declares the filter, in Tomcat against the IDM stand-in.
 */
public class WebAppTest extends StandInSupport {

	/**
	 * A copy-on-write list, because Tomcat's request threads add records while test code reads the
	 * list.
	 */
	private static final List<String> callbacks = new CopyOnWriteArrayList<>();

	@BeforeAll
	public static void start() throws Exception {
		// Port 0 gives a free port, and startIdm then points the realms at it.
		startIdm(ExampleApp.start(0));
		Logger.getLogger(ExampleCallback.class.getName()).addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Formats the record like the console would: "logon of {0} with ID token of {1}"
				// with anna and anna becomes "logon of anna with ID token of anna".
				callbacks.add(MessageFormat.format(record.getMessage(), record.getParameters()));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	@Test
	public void browserLoginPerTenantShowsTheUser() throws Exception {
		HttpResponse<String> page = login(browser(), app + "/acme/hello", "anna", "anna-pw");
		assertEquals(200, page.statusCode());
		// After following the redirects, the browser ends on the page it first asked for.
		assertEquals(app + "/acme/hello", page.uri().toString());
		// The filter reports the resolved tenant in this response header.
		assertEquals("acme", page.headers().firstValue("Sag-Idm-Tenant-Context").orElse(null));
		assertEquals(List.of("user: anna (Anna Berg)", "tenant: acme", "roles: [admin, user]", "user id: anna", "id token of: anna",
				"access token from: " + idmUrl + "/realms/acme"), page.body().lines().toList());
		assertTrue(callbacks.contains("logon of anna with ID token of anna"));

		HttpResponse<String> globex = login(browser(), app + "/globex/reports", "carla", "carla-pw");
		assertTrue(globex.body().contains("tenant: globex"), globex.body());
		// A fresh browser posting a wrong password gets 401 after the form post.
		assertEquals(401, login(browser(), app + "/globex/reports", "carla", "anna-pw").statusCode());
	}

	@Test
	public void bearerTokensOfTheTenantPassAndOthersGet401() throws Exception {
		String token = new BasicAuthAuthenticator(idmUrl).authenticate("acme", null, "bob", "bob-pw").getBearerToken();
		HttpResponse<String> page = get(browser(), app + "/acme/orders", "Authorization", "Bearer " + token);
		assertEquals(200, page.statusCode());
		// A bearer token grants access but brings no session profile or ID token, so the page
		// starts with the no-user lines.
		assertTrue(page.body().startsWith("user: none\nuser id: null\nid token of: null"), page.body());
		assertEquals("acme", page.headers().firstValue("Sag-Idm-Tenant-Context").orElse(null));

		// A tampered token is refused, and the filter reports it to the callback as a login
		// failure.
		assertEquals(401, get(browser(), app + "/acme/orders", "Authorization", "Bearer " + token + "x").statusCode());
		assertTrue(callbacks.contains("login failure on /acme/orders"));
		// A token issued by the acme realm is refused under the globex path.
		assertEquals(401, get(browser(), app + "/globex/orders", "Authorization", "Bearer " + token).statusCode());
		// /public/about answers 200 to a client without cookies or a token.
		assertEquals(200, get(HttpClient.newHttpClient(), app + "/public/about").statusCode());
	}

	@Test
	public void logoutAtTheIdmServerEndsTheAppSession() throws Exception {
		HttpClient browser = browser();
		login(browser, app + "/acme/hello", "bob", "bob-pw");
		String sessionId = sessionId(browser);
		assertEquals(200, get(browser, idmUrl + "/realms/acme/protocol/openid-connect/logout?user=bob").statusCode());
		assertTrue(callbacks.contains("SSO logout of sessions [" + sessionId + "]"), callbacks.toString());
		// After that logout, the next visit is sent back to the acme realm's login page.
		assertTrue(get(browser, app + "/acme/hello").uri().toString().startsWith(idmUrl + "/realms/acme/"));
	}

	@Test
	public void anEndedSessionLeavesTheSessionIdMapper() throws Exception {
		HttpClient browser = browser();
		login(browser, app + "/globex/hello", "anna", "anna-globex-pw");
		String sessionId = sessionId(browser);
		// The example app is deployed as the root context, whose path is empty.
		Context context = (Context) tomcat.getHost().findChild("");
		SessionIdMapper mapper = (SessionIdMapper) context.getServletContext().getAttribute(SessionIdMapper.class.getName());
		assertTrue(mapper.hasSession(sessionId));
		// Expiring the HTTP session directly in Tomcat, with no IDM call, must also drop it from
		// the filter's mapper.
		context.getManager().findSession(sessionId).expire();
		assertFalse(mapper.hasSession(sessionId));
	}

	@Test
	public void idmUtilsFetchesProfilesFromTheIdmServer() throws Exception {
		// Logs in with a user name and password and fetches the profile; a wrong password throws
		// AuthenticationException.
		SAGCloudUser anna = IDMUtils.getUserInfo("acme", Product.b2b, "anna", "anna-pw", idmUrl);
		assertEquals("anna@acme.example", anna.getEmailId());
		String token = new BasicAuthAuthenticator(idmUrl).authenticate("globex", null, "carla", "carla-pw").getBearerToken();
		// This overload takes a bearer token instead of credentials, and the product may be null.
		assertEquals("globex", IDMUtils.getUserInfo("globex", null, token, idmUrl).getTenantId());
		assertThrows(AuthenticationException.class, () -> IDMUtils.getUserInfo("acme", null, "anna", "wrong", idmUrl));
	}

	@Test
	public void loginExamplePrintsExpiryAndProfile() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// System.out is swapped only while main runs and is restored in finally, so a failing run
		// still gives the console back.
		System.setOut(new PrintStream(out, true));
		try {
			LoginExample.main(new String[] { idmUrl, "globex", "carla", "carla-pw" });
		} finally {
			System.setOut(console);
		}
		// Instant.toString prints the expiry in ISO-8601 form, which begins with the year.
		assertTrue(out.toString().startsWith("token expires at 20"), out.toString());
		assertTrue(out.toString().contains("user carla: Carla Diaz <carla@globex.example>, roles [auditor], tenant globex"), out.toString());
	}
}
