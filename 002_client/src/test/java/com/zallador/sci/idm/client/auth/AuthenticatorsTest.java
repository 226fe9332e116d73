/*
 * Tests the IDM authenticators against an IdmStandIn server, started once for the class and
 * stopped after it. Each authenticator turns credentials into a bearer token, and some also return
 * a user profile. A token obtained by basic auth for one tenant's user is fed to the bearer-token
 * and token-exchange tests. The last test builds authenticators through AuthenticationBuilder and
 * checks its token store, its early refresh and the combinations it refuses.
 */
package com.zallador.sci.idm.client.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.SAGCloudUser;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.auth.utils.AuthenticationBuilder;
import com.zallador.sci.idm.client.auth.utils.AuthenticationBuilder.AuthType;
import com.zallador.sci.idm.client.core.Credentials;
import com.zallador.sci.idm.client.core.TokenExchangeCredentails;
import com.zallador.sci.idm.stub.IdmStandIn;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.keycloak.common.util.Time;

public class AuthenticatorsTest {

	private static IdmStandIn idm;
	private static String url;

	@BeforeAll
	public static void startIdm() throws Exception {
		idm = new IdmStandIn(IdmStandIn.readData());
		// Port 0 leaves the choice of port to the server. The returned URL is the base every
		// authenticator here is pointed at.
		url = idm.start("localhost", 0);
	}

	@AfterAll
	public static void stopIdm() {
		idm.stop();
	}

	/**
	 * Gets a fresh bearer token by basic auth, used as the subject token in later tests.
	 */
	private static String annasToken() throws AuthenticationException {
		return new BasicAuthAuthenticator(url).authenticate("acme", Product.apigateway, "anna", "anna-pw").getBearerToken();
	}

	@Test
	public void basicAuthReturnsTheServersTokenAndFollowsItsExpiry() throws Exception {
		// The second argument sets how early a token counts as needing refresh. With 30 the new
		// token needs none, while with 400 it needs one at once.
		BasicAuthResponse response = new BasicAuthAuthenticator(url, 30).authenticate("acme", Product.b2b, "anna", "anna-pw");
		assertEquals("anna", response.getAccessToken().getPreferredUsername());
		// The issuer is the server URL followed by /realms/ and the tenant name.
		assertEquals(url + "/realms/acme", response.getAccessToken().getIssuer());
		assertEquals(response.getBearerToken(), response.getPrincipal().getAuthToken());
		assertFalse(response.isStale());
		assertFalse(response.needsRefershing());
		assertTrue(new BasicAuthAuthenticator(url, 400).authenticate("acme", null, "anna", "anna-pw").needsRefershing());
		try {
			// Keycloak's Time.setOffset moves its clock forward 301 seconds, far enough that the
			// token counts as stale. The finally block resets the offset so later checks see the
			// real time.
			Time.setOffset(301);
			assertTrue(response.isStale());
		} finally {
			Time.setOffset(0);
		}
		// A wrong password and an unknown tenant both throw AuthenticationException.
		assertThrows(AuthenticationException.class,
				() -> new BasicAuthAuthenticator(url).authenticate("acme", null, "anna", "wrong"));
		assertThrows(AuthenticationException.class,
				() -> new BasicAuthAuthenticator(url).authenticate("initech", null, "anna", "anna-pw"));
	}

	@Test
	public void basicAuthWithProfileReturnsTheUser() throws Exception {
		// The profile variant also returns the user's names, email, roles and tenant alongside the
		// token.
		BasicAuthResponse response = new BasicAuthUserProfileAuthenticator(url).authenticate("globex", null, "carla", "carla-pw");
		SAGCloudUser user = response.getUserInfo();
		assertEquals("Carla", user.getFirstName());
		assertEquals("carla@globex.example", user.getEmailId());
		assertEquals(Set.of("auditor"), user.getRoles());
		assertEquals("globex", user.getTenantId());
		assertEquals("carla", response.getAccessToken().getPreferredUsername());
	}

	@Test
	public void bearerTokenReturnsTheProfileOfTheTokensUser() throws Exception {
		String token = annasToken();
		// The three-argument Credentials carries a token with no user name or password, and the
		// result is the profile of the token's owner.
		SAGPrincipal<AuthenticationResponse> principal = new BearerTokenUserProfileAuthenticator(url)
				.authenticate(new Credentials("acme", token, null));
		assertEquals(token, principal.getBearerToken());
		assertEquals("Berg", principal.getUserInfo().getLastName());
		assertEquals("acme", principal.getUserInfo().getTenantId());

		assertThrows(AuthenticationException.class,
				() -> new BearerTokenUserProfileAuthenticator(url).authenticate(new Credentials("acme", token + "x", null)));
		// The same token presented under another tenant is refused, as is a token with an extra
		// character.
		assertThrows(AuthenticationException.class,
				() -> new BearerTokenUserProfileAuthenticator(url).authenticate(new Credentials("globex", token, null)));
	}

	@Test
	public void tokenExchangeGivesATokenOfTheTargetTenant() throws Exception {
		String token = annasToken();
		// The exchange takes a subject token of one tenant and returns a token issued by the
		// target tenant's realm for the same user. The result is cast to BasicAuthResponse to read
		// that token.
		SAGPrincipal<AuthenticationResponse> exchanged = new TokenExchangeAuthentciator(url)
				.authenticate(new TokenExchangeCredentails(new Tenant("acme"), token, new Tenant("globex")));
		BasicAuthResponse response = (BasicAuthResponse) exchanged;
		assertEquals(url + "/realms/globex", response.getAccessToken().getIssuer());
		assertEquals("anna", response.getAccessToken().getPreferredUsername());

		// each refusal gives its pooled connection back, so the third does not wait for one
		TokenExchangeAuthentciator exchange = new TokenExchangeAuthentciator(url);
		// The five-argument form sets a wrong client secret and leaves the fourth argument null.
		TokenExchangeCredentails refused = new TokenExchangeCredentails(new Tenant("acme"), token, new Tenant("globex"), null, "wrong-secret");
		// Three refusals in a row. If a refusal kept its connection the loop would block, and the
		// 20-second preemptive timeout fails the test instead of letting it hang.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			for (int i = 0; i < 3; i++) {
				assertThrows(AuthenticationException.class, () -> exchange.authenticate(refused));
			}
		});
	}

	@Test
	public void builderBuildsEachTypeAndTheCacheRefreshesDueTokens() throws Exception {
		// The token store matches by Credentials instance, since Credentials does not override
		// equals. The same object gets the cached token back, while an equal new object gets a
		// fresh one.
		SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials> cached = AuthenticationBuilder.authenticator()
				.ofType(AuthType.BasicAuthAndUserProfile).against(url).andUseTokenStore().build();
		Credentials credentials = new Credentials("acme", "bob", "bob-pw", null);
		String first = cached.authenticate(credentials).getBearerToken();
		assertEquals(first, cached.authenticate(credentials).getBearerToken());
		assertNotEquals(first, cached.authenticate(new Credentials("acme", "bob", "bob-pw", null)).getBearerToken());
		assertEquals("bob", cached.authenticate(credentials).getUserInfo().getUserName());
		// The string form with a wrong password throws as well.
		assertThrows(AuthenticationException.class, () -> cached.authenticate("acme", null, "bob", "wrong"));

		// A 400-second margin makes the new token due at once, as in the first test, so the second
		// call fetches a new token instead of the cached one.
		SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials> refreshing = AuthenticationBuilder.authenticator()
				.ofType(AuthType.BasicAuth).against(url).withTokenStoreOfSize(10)
				.whichRefreshesTokensAheadofTimeBy(400, TimeUnit.SECONDS)
				.whichClearsCachedTokenEvery(5, TimeUnit.MINUTES).build();
		String due = refreshing.authenticate(credentials).getBearerToken();
		assertNotEquals(due, refreshing.authenticate(credentials).getBearerToken());
		// A size-limited store with the profile type still returns the user's profile.
		assertEquals("bob", AuthenticationBuilder.authenticator().ofType(AuthType.BasicAuthAndUserProfile).against(url)
				.withTokenStoreOfSize(10).build().authenticate(credentials).getUserInfo().getUserName());

		// The type alone decides which authenticator class build returns.
		assertInstanceOf(BearerTokenUserProfileAuthenticator.class,
				AuthenticationBuilder.authenticator().ofType(AuthType.BearerTokenUserProfileAuthenticator).against(url).build());
		assertInstanceOf(TokenExchangeAuthentciator.class,
				AuthenticationBuilder.authenticator().ofType(AuthType.TokenExchangeAuthenticator).against(url).build());
		// Basic auth without a token store is refused at build time, as is a token store for token
		// exchange. An empty URL fails already in against.
		assertThrows(RuntimeException.class, () -> AuthenticationBuilder.authenticator().ofType(AuthType.BasicAuth).against(url).build());
		assertThrows(RuntimeException.class,
				() -> AuthenticationBuilder.authenticator().ofType(AuthType.TokenExchangeAuthenticator).against(url).andUseTokenStore().build());
		assertThrows(RuntimeException.class, () -> AuthenticationBuilder.authenticator().ofType(AuthType.BasicAuth).against(""));
	}
}
