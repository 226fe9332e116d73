/*
 * Guava cache loader that fills a miss for a Credentials key by running a full login through the
 * wrapped BasicAuthAuthenticator; CachedBasicAuthenticator builds its token store on it.
 */
package com.zallador.sci.idm.client.auth;

import com.google.common.cache.CacheLoader;
import com.zallador.sci.idm.client.core.Credentials;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicAuthCacheLoader extends CacheLoader<Credentials, BasicAuthResponse> {

    private static final Logger log = Logger.getLogger("" + BasicAuthCacheLoader.class);
    private BasicAuthAuthenticator authenticator;

    public BasicAuthCacheLoader(BasicAuthAuthenticator bauth) {
        log.log(Level.FINE, "creating cached Basic Authenticator with class ", bauth.getClass().getName());
        this.authenticator = bauth;
    }

    @Override
    public BasicAuthResponse load(Credentials key) throws Exception {
        log.log(Level.FINE, " {1} :cache miss for {0} :: calling authencatior.authenticate and caching the value.", new Object[]{key, Thread.currentThread().getName()});
        // A thrown AuthenticationException stores nothing in the cache, and Guava's get reports it
        // as an ExecutionException.
        return authenticator.authenticate(key);
    }
}
