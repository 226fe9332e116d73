/*
 * Fetches the caller's token and user profile from the tenant self-info path by presenting an
 * existing bearer token instead of a password. authenticate builds the URI, sends "Bearer " plus
 * the credentials' token, requires status 200 and reads the body. handleResponse then parses that
 * body as JSON into a BasicAuthResponse without a minimal TTL. The username and password overload
 * always throws UnsupportedOperationException.
 */
package com.zallador.sci.idm.client.auth;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.idm.client.core.Credentials;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class BearerTokenUserProfileAuthenticator implements SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials> {


    private static final String selfInfoEndpoint = "/users/self/info";
    private static final String tenantContext = "/idm/tenants/";
    private static final String bearer = "Bearer ";
    /**
     * Base URL that authenticate passes explicitly into getURI for each request.
     */
    protected String authServerUrl;


    private static final ObjectMapper mapper = new ObjectMapper();

    private static final Logger log = Logger.getLogger("" + BearerTokenUserProfileAuthenticator.class);


    public BearerTokenUserProfileAuthenticator(final String authServerBaseUrl) {
        this.authServerUrl = authServerBaseUrl;
    }

    @Override
    public SAGPrincipal<AuthenticationResponse> authenticate(Credentials credentails) throws AuthenticationException {
        String stringResponse = null;
        // A new client per call, closed together with its connections when the try block ends.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

            HttpPost request = new HttpPost(getURI(credentails.getTenantName(), credentails.getProduct(), authServerUrl));
            request.setHeader(HttpHeaders.AUTHORIZATION, bearer + credentails.getToken());

            HttpResponse response = null;

            log.log(Level.FINE, "URI " + request.getURI());

            response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            log.log(Level.FINE, "status code returned from auth url {0} is {1} ", new Object[]{request.getURI(), statusCode});
            // Any other status fails, as it does for BasicAuthAuthenticator.
            if (statusCode == HttpStatus.SC_OK) {
                stringResponse = EntityUtils.toString(response.getEntity());
            } else {
                throw new AuthenticationException("Server did not return http 200. Status code from server is " + statusCode);
            }


        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in BearerUserProfileAuthenticator  " + e.getMessage());
            // Keeps the cause attached; the non-200 AuthenticationException thrown above also
            // lands here and is wrapped a second time.
            throw new AuthenticationException("error in authentication. root cause ::" + e, e);
        }

        return handleResponse(stringResponse);
    }

    public BasicAuthResponse handleResponse(String response) throws AuthenticationException {
        // no body to parse
        if (response == null) {
            return null;
        }
        try {
            AuthResponse obj = mapper.readValue(new StringReader(response), AuthResponse.class);
            // Uses the constructor without a TTL, so minimalTTL stays 0 and needsRefershing turns
            // true only at expiry.
            return new BasicAuthResponse(obj.getAuthToken(), obj.getUserInfo());
        } catch (IOException e) {
            log.log(Level.SEVERE, "could not parase token response.. from " + response);
            throw new AuthenticationException("could not parase token response.. from " + response, e);
        }
    }

    /**
     * Same URI shape as BasicAuthAuthenticator.getURI, with the self-info path fixed; the
     * parameter shadows the field of the same meaning.
     */
    protected URI getURI(String tenantName, Product p, String authServerUrl) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(new StringBuilder(authServerUrl).append(tenantContext).append(tenantName).append(selfInfoEndpoint).toString());

        if (p != null) {
            builder.setParameter("product", p.name());
        }

        URI authServiceURI = builder.build();
        log.log(Level.FINE, "auth service url resolved to " + authServiceURI);
        return authServiceURI;
    }


    @Override
    public SAGPrincipal<AuthenticationResponse> authenticate(String tenant, Product p, String user, String password) throws AuthenticationException {
        // Unchecked and outside the throws clause, so callers catching only
        // AuthenticationException will not see it.
        throw new UnsupportedOperationException();
    }

    static {
        // Runs at class load, so extra fields in the server's JSON are ignored when AuthResponse
        // is read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
