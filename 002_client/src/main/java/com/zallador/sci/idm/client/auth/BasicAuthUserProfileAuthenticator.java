/*
 * Variant of the Basic login that posts to the tenant's self-info path and expects a JSON body
 * holding both the token and the user profile. It reuses the parent's HTTP call unchanged and
 * swaps only the endpoint and the body parsing. The parsed token and profile go into a
 * BasicAuthResponse together with minTTL.
 */
package com.zallador.sci.idm.client.auth;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sci.entities.Product;
import com.zallador.sci.idm.client.core.Credentials;

import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicAuthUserProfileAuthenticator extends BasicAuthAuthenticator {

    private static final Logger log = Logger.getLogger("" + BasicAuthUserProfileAuthenticator.class);
    private static final String selfInfoEndpoint = "/users/self/info";
    /**
     * Shared by all instances and configured once in the static block to skip JSON fields that
     * AuthResponse lacks.
     */
    private static final ObjectMapper mapper = new ObjectMapper();


    public BasicAuthUserProfileAuthenticator(String authServerBaseUrl) {
        super(authServerBaseUrl);
    }


    public BasicAuthUserProfileAuthenticator(String authServerBaseUrl, long ttl) {
        super(authServerBaseUrl, ttl);
    }

    @Override
    protected String getEndpointName() {
        return selfInfoEndpoint;
    }


    @Override
    public BasicAuthResponse authenticate(String tenant, Product p, String user, String password) throws AuthenticationException {
        Credentials c = new Credentials(tenant, user, password, p);
        return authenticate(c);
    }


    @Override
    public BasicAuthResponse authenticate(Credentials usercredentials) throws AuthenticationException {
        return super.authenticate(usercredentials);
    }

    /**
     * A malformed body fails with AuthenticationException.
     */
    @Override
    public BasicAuthResponse handleResponse(String response) throws AuthenticationException {

        try {
            AuthResponse obj = mapper.readValue(new StringReader(response), AuthResponse.class);
            // Fields absent from the JSON stay null, so a body without authToken passes a null
            // token to the BasicAuthResponse constructor.
            return new BasicAuthResponse(obj.getAuthToken(), this.minTTL, obj.getUserInfo());
        } catch (IOException e) {
            log.log(Level.SEVERE, "could not parase token response.. from " + response);
            throw new AuthenticationException("could not parase token response.. from " + response, e);
        }
    }

    static {
        // Runs at class load, before any instance can parse, so extra fields in the server's JSON
        // do not fail the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
