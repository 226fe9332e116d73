/*
 * Fluent builder that produces SAGCloudIDMAuthenticator instances through
 * authenticator().ofType(type).against(url). From there, AuthServer.build() serves the
 * bearer-token and token-exchange types, while a token-store step followed by TokenStore.build()
 * serves the two cached basic types. Every step writes into one builder instance (authType,
 * serverEndpoints, tokenStore), which the inner classes reach through their enclosing instance.
 * Using a type on the wrong build path throws a RuntimeException; for example,
 * ofType(BasicAuth).against(url).build() throws "invalid Auth Type".
 */
package com.zallador.sci.idm.client.auth.utils;

import com.zallador.sci.idm.client.auth.AuthenticationResponse;
import com.zallador.sci.idm.client.auth.BearerTokenUserProfileAuthenticator;
import com.zallador.sci.idm.client.auth.CachedBasicAuthenticator;
import com.zallador.sci.idm.client.auth.SAGCloudIDMAuthenticator;
import com.zallador.sci.idm.client.auth.TokenExchangeAuthentciator;
import com.zallador.sci.idm.client.core.Credentials;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuthenticationBuilder {
	
	private AuthType authType;
	private List<URI> serverEndpoints; 

	
	private TokenStore tokenStore;

	public static AuthenticationBuilder authenticator() {
		return new AuthenticationBuilder();
	}
	
	public enum AuthType {BasicAuth, BasicAuthAndUserProfile, BearerTokenUserProfileAuthenticator, TokenExchangeAuthenticator};

	public class Authenticator {
		AuthenticationBuilder builder;

		public Authenticator(AuthenticationBuilder authenticationBuilder) {
			this.builder = authenticationBuilder;
			// Starts each ofType chain with an empty endpoint list; against replaces it with a
			// one-element list, which both build methods read at index 0.
			this.builder.serverEndpoints = new ArrayList<URI>();
		}

		public AuthServer against(String serverUrl) throws URISyntaxException {
			// A null or empty URL fails here, and a malformed one throws URISyntaxException from
			// the URI constructor, so a chain that passes through against always leaves one
			// endpoint.
			if (serverUrl != null && !serverUrl.isEmpty()) 
			{
				List<URI> serverEndpoints = new ArrayList<>(); 
				serverEndpoints.add(new URI(serverUrl));
				builder.serverEndpoints = serverEndpoints;
				return new AuthServer(builder);
	
			} 
			else 
			{
				throw new RuntimeException("Server url is mandatory");
			}

		}
	}

	public class AuthServer {
		AuthenticationBuilder builder;

		AuthServer(AuthenticationBuilder authBuilder) {
			this.builder = authBuilder;
		}

		/**
		 * Resets size to 100, ahead-of-time refresh to 1 minute and expiry to 30 minutes,
		 * overwriting earlier settings on the same store; the returned store's methods can then
		 * adjust the timings.
		 */
		public TokenStore andUseTokenStore() {
			if (builder.tokenStore == null) {
				builder.tokenStore = new TokenStore();
			}
			builder.tokenStore.size = 100;
			builder.tokenStore.aheadofTimeRefreshTimeUnit = TimeUnit.MINUTES;
			builder.tokenStore.aheadofTimeRefreshValue = 1;
			builder.tokenStore.expirytTimeUnit = TimeUnit.MINUTES;
			builder.tokenStore.expiryValue = 30;
			return tokenStore;
		}

		/**
		 * Sets only the size; expiry and refresh keep their current values, which on a new store
		 * are the field defaults.
		 */
		public TokenStore withTokenStoreOfSize(int size) {
			if (builder.tokenStore == null) {
				builder.tokenStore = new TokenStore();
			}
			builder.tokenStore.size = size;
			return builder.tokenStore;
		}

		/**
		 * Handles only the two types without a cache; any token store settings are ignored on this
		 * path.
		 */
		public SAGCloudIDMAuthenticator build() {
			String url = serverEndpoints.get(0).toString();
			
			if(authType == AuthType.BearerTokenUserProfileAuthenticator) 
			{
				return new BearerTokenUserProfileAuthenticator(url);
			} 
			else if(authType == AuthType.TokenExchangeAuthenticator) 
			{
				return new TokenExchangeAuthentciator(url);
			}
			else 
			{
				throw new RuntimeException("invalid Auth Type");
			}
		}
	}

	/**
	 * Holds cache settings for the basic authenticators; times not set are those of
	 * andUseTokenStore.
	 */
	public class TokenStore {
		int size;
		int expiryValue = 30;
		TimeUnit expirytTimeUnit = TimeUnit.MINUTES;
		int aheadofTimeRefreshValue = 1;
		TimeUnit aheadofTimeRefreshTimeUnit = TimeUnit.MINUTES;

		/**
		 * Both setters return this so they can be chained before build; their values and units are
		 * passed straight to CachedBasicAuthenticator.
		 */
		public TokenStore whichClearsCachedTokenEvery(int value, TimeUnit timeUnit) {
			this.expiryValue = value;
			this.expirytTimeUnit = timeUnit;
			return this;
		}

		public TokenStore whichRefreshesTokensAheadofTimeBy(int value, TimeUnit t) {
			this.aheadofTimeRefreshValue = value;
			this.aheadofTimeRefreshTimeUnit = t;
			return this;
		}

		/**
		 * Reads the builder's store settings and widens the int values to long for the
		 * CachedBasicAuthenticator constructor; the last argument is true only for
		 * BasicAuthAndUserProfile.
		 */
		public SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials>  build() {
			String url = serverEndpoints.get(0).toString();
			
			int cacheSize = tokenStore.size;
		    long evictionTimeValue = tokenStore.expiryValue;
		    long aheadofTimeRefreshValue = tokenStore.aheadofTimeRefreshValue;		    
		    TimeUnit evictionTimeUnit = tokenStore.expirytTimeUnit;
		    TimeUnit aheadofTimeRefreshTimeUnit = tokenStore.aheadofTimeRefreshTimeUnit;
			
			
			if(authType == AuthType.BasicAuthAndUserProfile)
			{
				return new CachedBasicAuthenticator(url, cacheSize, aheadofTimeRefreshValue, aheadofTimeRefreshTimeUnit, evictionTimeValue, evictionTimeUnit, true);
			}
			else if(authType == AuthType.BasicAuth)
			{
				return new CachedBasicAuthenticator(url, cacheSize, aheadofTimeRefreshValue, aheadofTimeRefreshTimeUnit, evictionTimeValue, evictionTimeUnit, false);
			}
			else 
			{
				throw new RuntimeException("invalid Auth Type");
			}
		}

	}

	/**
	 * Stores the type on this builder and starts the chain; calling it again on the same builder
	 * replaces both the type and the endpoint list.
	 */
	public Authenticator ofType(AuthType authType) {
		this.authType = authType;
		return new Authenticator(this);
	}

}
