package com.zallador.sci.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zallador.sci.idm.stub.IdmStandIn;

import java.net.CookieHandler;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;

/**
 * Runs the IDM stand-in beside a Tomcat, with each realm's admin URL pointing at the given app,
 * and drives both like a browser.
 */
public abstract class StandInSupport {

	protected static IdmStandIn idm;
	protected static String idmUrl;
	protected static Tomcat tomcat;
	protected static String app;

	protected static void startIdm(Tomcat started) throws Exception {
		tomcat = started;
		// Uses the port Tomcat actually bound, which matters when it was started on port 0.
		app = "http://localhost:" + tomcat.getConnector().getLocalPort();
		JsonNode data = IdmStandIn.readData();
		for (String realm : new String[] { "acme", "globex" }) {
			((ObjectNode) data.at("/realms/" + realm + "/clients/example-app")).put("adminUrl", app + "/" + realm);
		}
		idm = new IdmStandIn(data);
		idmUrl = idm.start("localhost", 0);
		System.setProperty("idm.url", idmUrl);
	}

	@AfterAll
	public static void stopAll() throws Exception {
		idm.stop();
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Sends each cookie back as it was set, as a browser does; the JDK's own cookie manager
	 * rewrites version 1 cookies.
	 */
	private static class CookieJar extends CookieHandler {
		/**
		 * Maps cookie name to value, ignoring path and domain, so every request to any host gets
		 * every cookie.
		 */
		final Map<String, String> cookies = new ConcurrentHashMap<>();

		@Override
		public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
			// Sends no header when the jar is empty; otherwise sends one Cookie header that joins
			// the name=value pairs with "; ".
			return cookies.isEmpty() ? Map.of() : Map.of("Cookie", List.of(cookies.entrySet().stream()
					.map(cookie -> cookie.getKey() + "=" + cookie.getValue()).collect(Collectors.joining("; "))));
		}

		@Override
		public void put(URI uri, Map<String, List<String>> responseHeaders) {
			responseHeaders.forEach((name, values) -> {
				if (name.equalsIgnoreCase("Set-Cookie")) {
					for (String value : values) {
						// Keeps only the part before the first ";", so "JSESSIONID=abc; Path=/"
						// gives name JSESSIONID and value abc, and the limit of 2 keeps any "="
						// inside the value.
						String[] cookie = value.split(";")[0].split("=", 2);
						// Any Set-Cookie value containing max-age=0, in any case, deletes the
						// cookie instead of storing it.
						if (value.toLowerCase().contains("max-age=0")) {
							cookies.remove(cookie[0]);
						} else {
							cookies.put(cookie[0], cookie[1]);
						}
					}
				}
			});
		}
	}

	protected static HttpClient browser() {
		// NORMAL follows every redirect except from HTTPS to HTTP, so the hops to the login form
		// and back to the app are followed.
		return HttpClient.newBuilder().cookieHandler(new CookieJar()).followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	protected static HttpResponse<String> send(HttpClient client, String method, String url, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method, HttpRequest.BodyPublishers.noBody());
		// headers takes alternating names and values and rejects an empty array, hence the guard.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static HttpResponse<String> get(HttpClient client, String url, String... headers) throws Exception {
		return send(client, "GET", url, headers);
	}

	/**
	 * Opens a tenant's page, is sent to that realm's login form and logs in there.
	 */
	protected static HttpResponse<String> login(HttpClient browser, String page, String user, String password) throws Exception {
		HttpResponse<String> form = get(browser, page);
		if (!form.uri().toString().startsWith(idmUrl)) {
			throw new AssertionError("not sent to the login form: " + form.uri());
		}
		// Posts the credentials to the form's own URL, and with redirects followed the result is
		// the final response after the login.
		return browser.send(HttpRequest.newBuilder(form.uri()).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=" + user + "&password=" + password)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	protected static String sessionId(HttpClient browser) {
		// The cast works only for clients made by browser(), and the result is null while no
		// session cookie has been set.
		return ((CookieJar) browser.cookieHandler().get()).cookies.get("JSESSIONID");
	}
}
