/*
 * Puts a Guava LoadingCache of login results, keyed by Credentials, in front of a
 * BasicAuthAuthenticator so that repeat logins reuse a token. The constructor picks the plain or
 * the profile-fetching delegate and converts the minimal TTL to seconds for it. It then builds the
 * cache with a size bound, weak keys, soft values and expiry after write. authenticate reads
 * through the cache and then checks the token's age: a stale token triggers a refresh plus a
 * direct login, and a nearly expired one only a refresh while the cached value is still returned.
 */
package com.zallador.sci.idm.client.auth;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.idm.client.core.Credentials;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CachedBasicAuthenticator implements SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials> {

    private static final Logger log = Logger.getLogger("" + CachedBasicAuthenticator.class);
    private LoadingCache<Credentials, BasicAuthResponse> tokenStore;
    private BasicAuthAuthenticator delegate;

    public CachedBasicAuthenticator(String authServer, int tokenStoreSize, long minTTLForExpiry, TimeUnit minTTLTimeUnit, long cacheEvictionAfter, TimeUnit cacheEvictionTimeUnit, boolean includeUserProfile) {
        // Example: 2 minutes becomes 120, the seconds value that BasicAuthResponse compares
        // against the token's remaining life.
        long ttlInSeconds = minTTLTimeUnit.toSeconds(minTTLForExpiry);
        // include user profile
        if (includeUserProfile) {
            this.delegate = new BasicAuthUserProfileAuthenticator(authServer, ttlInSeconds);
        } else {
            this.delegate = new BasicAuthAuthenticator(authServer, ttlInSeconds);
        }

        BasicAuthCacheLoader cacheLoader = new BasicAuthCacheLoader(delegate);
        // maximumSize caps the entries at tokenStoreSize, softValues lets the garbage collector
        // drop responses under memory pressure, and each entry expires cacheEvictionAfter after it
        // was loaded or refreshed.
        this.tokenStore = CacheBuilder.newBuilder().maximumSize(tokenStoreSize).weakKeys().softValues().expireAfterWrite(cacheEvictionAfter, cacheEvictionTimeUnit).build(cacheLoader);
    }


    @Override
    public SAGPrincipal<AuthenticationResponse> authenticate(String tenantName, Product p, String userName, String password) throws AuthenticationException {
        return authenticate(new Credentials(tenantName, userName, password, p));
    }

    @Override
    public SAGPrincipal<AuthenticationResponse> authenticate(Credentials input) throws AuthenticationException {
        BasicAuthResponse response = null;
        try {
            log.log(Level.INFO, "authentication {0}", input);
            // A miss runs a full login through BasicAuthCacheLoader, and a failure there surfaces
            // as an ExecutionException.
            response = tokenStore.get(input);

            if (response.isStale()) {
                log.log(Level.INFO, "{1} :token retrived for user {0} from the token store is stale..", new Object[]{input, Thread.currentThread().getName()});
                log.log(Level.FINE, "{1} : requested cache refresh for {0}", input);
                // Using the default CacheLoader.reload, refresh reloads the entry in this thread;
                // the direct login below then gives this caller its own fresh token.
                tokenStore.refresh(input);
                log.log(Level.FINE, "{1} :retriving credentials directly as cached entry in token store  for {0} was found to be stale", new Object[]{input, Thread.currentThread().getName()});
                return delegate.authenticate(input);
            } else if (response.needsRefershing()) {
                log.log(Level.INFO, "{1} :retrived token from token store, the token of user{0} is eligible for refresh.. requesting a refresh ", new Object[]{input, Thread.currentThread().getName()});
                // The cached response, still valid, is returned to this caller, while the reloaded
                // one serves later calls.
                tokenStore.refresh(input);
            }
            return response;
        } catch (ExecutionException e) {
            throw new AuthenticationException("authentication failure.", e);
        } catch (Exception e) {
            throw new AuthenticationException("authentication failure.", e);

        }
    }
}
