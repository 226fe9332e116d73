/*
 * Stand-in for the IDM sign-in server, for local runs and tests only; it is not the real server.
 * Its realms (one per tenant), users and OIDC clients come from idm-stub-data.json. It answers the
 * IDM REST calls of the client libraries (token, self info, token exchange) and the OpenID Connect
 * calls of the Keycloak adapter (discovery, login form, code to token, JWKS, back-channel logout).
 * Passwords and tokens are checked for real; every token is an RS256 JWT signed with a key pair
 * that each realm gets at start. State lives in memory only.
 */
package com.zallador.sci.idm.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.keycloak.TokenVerifier;
import org.keycloak.common.VerificationException;
import org.keycloak.common.util.Time;
import org.keycloak.jose.jwk.JSONWebKeySet;
import org.keycloak.jose.jwk.JWK;
import org.keycloak.jose.jwk.JWKBuilder;
import org.keycloak.jose.jws.JWSBuilder;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.AccessTokenResponse;
import org.keycloak.representations.IDToken;
import org.keycloak.representations.adapters.action.LogoutAction;

public class IdmStandIn {

	private static final Logger log = Logger.getLogger(IdmStandIn.class.getName());
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final int TOKEN_LIFESPAN = 300;
	private static final Pattern IDM_PATH = Pattern
			.compile("^/idm/tenants/([^/]+)/(authtoken/?|users/self/info|exchange-token/([^/]+))$");
	private static final Pattern REALM_PATH = Pattern
			.compile("^/realms/([^/]+)/(\\.well-known/openid-configuration|protocol/openid-connect/(auth|token|certs|logout))$");

	private final JsonNode realms;
	private final Map<String, KeyPair> keys = new HashMap<>();
	private final Map<String, Login> codes = new ConcurrentHashMap<>();
	private final Map<String, Login> ssoSessions = new ConcurrentHashMap<>();
	private final HttpClient adminClient = HttpClient.newHttpClient();
	private HttpServer server;
	private String baseUrl;

	/** One SSO session, or the code that a login hands to a client; sessions keep the HTTP session ids per client. */
	private static class Login {
		final String realm;
		final JsonNode user;
		final String ssoId;
		String clientId;
		final Map<String, Set<String>> httpSessions = new ConcurrentHashMap<>();

		Login(String realm, JsonNode user, String ssoId) {
			this.realm = realm;
			this.user = user;
			this.ssoId = ssoId;
		}
	}

	public IdmStandIn(JsonNode data) throws NoSuchAlgorithmException {
		this.realms = data.get("realms");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		realms.fieldNames().forEachRemaining(realm -> keys.put(realm, generator.generateKeyPair()));
	}

	public static JsonNode readData() throws IOException {
		try (InputStream in = IdmStandIn.class.getResourceAsStream("/idm-stub-data.json")) {
			return mapper.readTree(in);
		}
	}

	/**
	 * Starts serving on host and port (0 takes a free port) and returns the base URL.
	 */
	public String start(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://" + host + ":" + server.getAddress().getPort();
		log.info("IDM stand-in listening on " + baseUrl);
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new IdmStandIn(readData()).start(System.getProperty("idm.stub.host", "localhost"),
				Integer.getInteger("idm.stub.port", 8180));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Matcher idm = IDM_PATH.matcher(path);
			Matcher oidc = REALM_PATH.matcher(path);
			if (idm.matches() && realms.has(idm.group(1)) && "POST".equals(exchange.getRequestMethod())) {
				handleIdm(exchange, idm.group(1), idm.group(2), idm.group(3));
			} else if (oidc.matches() && realms.has(oidc.group(1))) {
				handleOidc(exchange, oidc.group(1), oidc.group(3) == null ? "discovery" : oidc.group(3));
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "request failed", e);
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private void handleIdm(HttpExchange exchange, String realm, String endpoint, String target) throws IOException {
		String product = query(exchange).get("product");
		if (endpoint.startsWith("authtoken")) {
			JsonNode user = basicUser(exchange, realm);
			if (user == null) {
				send(exchange, 401, "text/plain", "invalid credentials");
			} else {
				send(exchange, 200, "text/plain", accessToken(realm, user, product, null));
			}
		} else if (endpoint.equals("users/self/info")) {
			JsonNode user = basicUser(exchange, realm);
			String token = user == null ? null : accessToken(realm, user, product, null);
			AccessToken bearer = user == null ? bearer(exchange, realm) : null;
			if (bearer != null) {
				token = authorization(exchange).substring("Bearer ".length());
				user = findUser(realm, bearer.getPreferredUsername());
			}
			if (user == null) {
				send(exchange, 401, "text/plain", "invalid credentials");
				return;
			}
			Map<String, Object> info = new HashMap<>();
			info.put("userName", user.get("userName"));
			info.put("firstName", user.get("firstName"));
			info.put("lastName", user.get("lastName"));
			info.put("emailId", user.get("emailId"));
			info.put("roles", user.get("roles"));
			info.put("tenantId", realm);
			send(exchange, 200, "application/json", mapper.writeValueAsString(Map.of("authToken", token, "userInfo", info)));
		} else {
			AccessToken source = bearer(exchange, realm);
			JsonNode input = mapper.readTree(body(exchange));
			JsonNode user = source == null || !realms.has(target) ? null : findUser(target, source.getPreferredUsername());
			String secret = input.path("clientSecret").asText(null);
			if (user == null || (secret != null && findClient(target, null, secret) == null)) {
				send(exchange, 401, "text/plain", "token exchange refused");
			} else {
				send(exchange, 200, "text/plain", accessToken(target, user, input.path("product").asText(null), null));
			}
		}
	}

	private void handleOidc(HttpExchange exchange, String realm, String endpoint) throws IOException {
		String realmUrl = issuer(realm);
		String oidcUrl = realmUrl + "/protocol/openid-connect/";
		switch (endpoint) {
		case "discovery":
			// The discovery document carries only these five entries, where Keycloak's also lists
			// the userinfo endpoint, supported grant and response types, signing algorithms and
			// more.
			Map<String, Object> discovery = new HashMap<>();
			discovery.put("issuer", realmUrl);
			discovery.put("authorization_endpoint", oidcUrl + "auth");
			discovery.put("token_endpoint", oidcUrl + "token");
			discovery.put("end_session_endpoint", oidcUrl + "logout");
			discovery.put("jwks_uri", oidcUrl + "certs");
			send(exchange, 200, "application/json", mapper.writeValueAsString(discovery));
			break;
		case "certs":
			JSONWebKeySet keySet = new JSONWebKeySet();
			keySet.setKeys(new JWK[] { JWKBuilder.create().kid(realm).algorithm("RS256").rsa(keys.get(realm).getPublic()) });
			send(exchange, 200, "application/json", mapper.writeValueAsString(keySet));
			break;
		case "auth":
			login(exchange, realm);
			break;
		case "token":
			token(exchange, realm);
			break;
		default:
			logout(exchange, realm);
		}
	}

	private void login(HttpExchange exchange, String realm) throws IOException {
		Map<String, String> query = query(exchange);
		String clientId = query.get("client_id");
		String redirectUri = query.get("redirect_uri");
		// Any redirect_uri is accepted for a known client, unlike Keycloak, which refuses one that
		// does not match the client's valid redirect URIs.
		if (findClient(realm, clientId, null) == null || redirectUri == null) {
			send(exchange, 400, "text/plain", "unknown client or no redirect_uri");
			return;
		}
		JsonNode user = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = parse(body(exchange));
			user = findUser(realm, form.get("username"));
			if (user != null && !user.get("password").asText().equals(form.get("password"))) {
				user = null;
			}
		}
		if (user == null) {
			String form = "<html><body><h1>Log in to " + realm + "</h1><form method=\"post\" action=\""
					+ exchange.getRequestURI().toString().replace("&", "&amp;").replace("\"", "&quot;")
					+ "\"><input name=\"username\"><input name=\"password\" type=\"password\"><button>Log in</button></form></body></html>";
			send(exchange, "POST".equals(exchange.getRequestMethod()) ? 401 : 200, "text/html", form);
			return;
		}
		Login session = new Login(realm, user, UUID.randomUUID().toString());
		ssoSessions.put(session.ssoId, session);
		String code = UUID.randomUUID().toString();
		// A code here is single-use, since the token endpoint removes it, but it never expires
		// while its SSO session lives; Keycloak codes expire after a short lifespan.
		codes.put(code, session);
		session.clientId = clientId;
		String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "state="
				+ encode(query.getOrDefault("state", "")) + "&session_state=" + session.ssoId + "&code=" + code;
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, "text/plain", "");
	}

	private void token(HttpExchange exchange, String realm) throws IOException {
		Map<String, String> form = parse(body(exchange));
		String clientId = form.get("client_id");
		String secret = form.get("client_secret");
		String auth = authorization(exchange);
		if (auth != null && auth.startsWith("Basic ")) {
			String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			clientId = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
			secret = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : null;
		}
		if (findClient(realm, clientId, secret) == null) {
			send(exchange, 401, "application/json", "{\"error\":\"unauthorized_client\"}");
			return;
		}
		Login login = form.get("code") == null ? null : codes.remove(form.get("code"));
		// Only the authorization_code grant is served, so a client that sends grant_type
		// refresh_token gets invalid_grant here, where Keycloak would issue new tokens.
		if (!"authorization_code".equals(form.get("grant_type")) || login == null || !login.realm.equals(realm)
				|| !clientId.equals(login.clientId) || !ssoSessions.containsKey(login.ssoId)) {
			send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
			return;
		}
		if (form.get("client_session_state") != null) {
			login.httpSessions.computeIfAbsent(clientId, c -> ConcurrentHashMap.newKeySet()).add(form.get("client_session_state"));
		}
		IDToken idToken = claims(new IDToken(), realm, login.user, clientId, login.ssoId);
		idToken.type("ID");
		idToken.audience(clientId);
		AccessToken refresh = claims(new AccessToken(), realm, login.user, clientId, login.ssoId);
		refresh.type("Refresh");
		AccessTokenResponse response = new AccessTokenResponse();
		response.setToken(accessToken(realm, login.user, clientId, login.ssoId));
		response.setIdToken(sign(realm, idToken));
		response.setRefreshToken(sign(realm, refresh));
		response.setTokenType("Bearer");
		response.setExpiresIn(TOKEN_LIFESPAN);
		response.setRefreshExpiresIn(TOKEN_LIFESPAN);
		response.setSessionState(login.ssoId);
		response.setScope("openid");
		send(exchange, 200, "application/json", mapper.writeValueAsString(response));
	}

	/**
	 * Ends the SSO sessions of the user or the one session named, and posts a signed k_logout to
	 * the admin URL of each client that holds HTTP sessions in them.
	 */
	private void logout(HttpExchange exchange, String realm) throws IOException {
		// Sessions are matched by a session_state or user parameter, from the query or the form
		// body, and the answer is a plain 200 text. Keycloak's end-session endpoint works from an
		// id_token_hint and redirects to post_logout_redirect_uri.
		Map<String, String> params = query(exchange);
		params.putAll(parse(body(exchange)));
		List<Login> ended = new ArrayList<>();
		for (Login session : ssoSessions.values()) {
			if (session.realm.equals(realm) && (session.ssoId.equals(params.get("session_state"))
					|| session.user.get("userName").asText().equals(params.get("user")))) {
				ssoSessions.remove(session.ssoId);
				ended.add(session);
			}
		}
		for (Login session : ended) {
			for (Map.Entry<String, Set<String>> client : session.httpSessions.entrySet()) {
				LogoutAction action = new LogoutAction(UUID.randomUUID().toString(), Time.currentTime() + 30, client.getKey(),
						new ArrayList<>(client.getValue()), 0, List.of(session.ssoId));
				String adminUrl = findClient(realm, client.getKey(), null).get("adminUrl").asText();
				HttpRequest request = HttpRequest.newBuilder(URI.create(adminUrl + "/k_logout"))
						.header("Content-Type", "text/plain")
						.POST(HttpRequest.BodyPublishers.ofString(new JWSBuilder().kid(realm).jsonContent(action).rsa256(keys.get(realm).getPrivate())))
						.build();
				try {
					HttpResponse<String> answer = adminClient.send(request, HttpResponse.BodyHandlers.ofString());
					log.info("k_logout to " + adminUrl + " answered " + answer.statusCode());
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (IOException e) {
					log.log(Level.WARNING, "k_logout to " + adminUrl + " failed", e);
				}
			}
		}
		send(exchange, 200, "text/plain", "ended " + ended.size() + " session(s)");
	}

	private String accessToken(String realm, JsonNode user, String clientId, String ssoId) {
		AccessToken token = claims(new AccessToken(), realm, user, clientId, ssoId);
		token.type("Bearer");
		AccessToken.Access access = new AccessToken.Access();
		user.get("roles").forEach(role -> access.addRole(role.asText()));
		token.setRealmAccess(access);
		return sign(realm, token);
	}

	private <T extends IDToken> T claims(T token, String realm, JsonNode user, String clientId, String ssoId) {
		long now = Time.currentTime();
		token.id(UUID.randomUUID().toString());
		token.issuer(issuer(realm));
		token.subject(user.get("userName").asText());
		token.issuedFor(clientId);
		token.iat(now);
		token.exp(now + TOKEN_LIFESPAN);
		token.setSessionState(ssoId);
		token.setPreferredUsername(user.get("userName").asText());
		token.setGivenName(user.get("firstName").asText());
		token.setFamilyName(user.get("lastName").asText());
		token.setEmail(user.get("emailId").asText());
		return token;
	}

	private String sign(String realm, Object token) {
		return new JWSBuilder().type("JWT").kid(realm).jsonContent(token).rsa256(keys.get(realm).getPrivate());
	}

	private String issuer(String realm) {
		return baseUrl + "/realms/" + realm;
	}

	private JsonNode basicUser(HttpExchange exchange, String realm) {
		String auth = authorization(exchange);
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		JsonNode user = findUser(realm, pair[0]);
		return user != null && pair.length > 1 && user.get("password").asText().equals(pair[1]) ? user : null;
	}

	/**
	 * The verified access token of the Bearer header, or null when it is missing, not signed by
	 * this realm, of another issuer or expired.
	 */
	private AccessToken bearer(HttpExchange exchange, String realm) {
		String auth = authorization(exchange);
		if (auth == null || !auth.startsWith("Bearer ")) {
			return null;
		}
		try {
			return TokenVerifier.create(auth.substring(7), AccessToken.class).withDefaultChecks().realmUrl(issuer(realm))
					.publicKey(keys.get(realm).getPublic()).verify().getToken();
		} catch (VerificationException e) {
			log.fine("bearer token refused: " + e.getMessage());
			return null;
		}
	}

	private JsonNode findUser(String realm, String userName) {
		for (JsonNode user : realms.get(realm).get("users")) {
			if (user.get("userName").asText().equals(userName)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The client of the realm with that id (any id when null) and secret (any secret when null).
	 */
	private JsonNode findClient(String realm, String clientId, String secret) {
		for (Map.Entry<String, JsonNode> client : realms.get(realm).get("clients").properties()) {
			if ((clientId == null || client.getKey().equals(clientId))
					&& (secret == null || client.getValue().get("secret").asText().equals(secret))) {
				return client.getValue();
			}
		}
		return null;
	}

	private static String authorization(HttpExchange exchange) {
		return exchange.getRequestHeaders().getFirst("Authorization");
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		return parse(exchange.getRequestURI().getRawQuery());
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
	}
}
