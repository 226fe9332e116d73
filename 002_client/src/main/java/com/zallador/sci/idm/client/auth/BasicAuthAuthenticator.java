/*
 * Logs a user in by POSTing HTTP Basic credentials to a per-tenant URL on the identity server,
 * then wraps the returned body in a BasicAuthResponse. authenticate builds the URI from the base
 * URL, the tenant path and the endpoint name, plus an optional product query parameter. It sends
 * the Authorization header and requires status 200 before reading the body. handleResponse and
 * getEndpointName are the hooks a subclass overrides to change the body format and the path, and
 * minTTL is passed on to each response to decide when its token needs refreshing.
 */
package com.zallador.sci.idm.client.auth;

import com.zallador.sci.entities.Product;
import com.zallador.sci.idm.client.core.Credentials;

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

public class BasicAuthAuthenticator implements SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials> {

    /**
     * The logger name is the Class's toString, so it carries a leading "class " before the
     * qualified name.
     */
    private static final Logger log = Logger.getLogger("" + BasicAuthAuthenticator.class);
    private static final String AUTH_TYPE = "Basic ";
    protected String authServerBaseUrl;

    /**
     * Seconds of remaining token life at or below which BasicAuthResponse.needsRefershing reports
     * true; it is 30 unless the two-argument constructor sets it.
     */
    protected long minTTL = 30;
    // helper variables for creating url
    static final protected String tenantContext = "/idm/tenants/";
    /**
     * Joined by getURI as base + tenantContext + tenant + endpoint; for base B and tenant acme
     * this gives B/idm/tenants/acme/authtoken/.
     */
    static final protected String tokenEndpoint = "/authtoken/";


    public BasicAuthAuthenticator(String authServerBaseUrl, long ttl) {
        super();
        this.minTTL = ttl;
        this.authServerBaseUrl = authServerBaseUrl;
        log.log(Level.FINE, "auth url set to " + authServerBaseUrl);
        log.log(Level.FINE, "minimum life needed in token to call it unexpired set to  " + ttl);
    }

    public BasicAuthAuthenticator(String authServerBaseUrl) {
        super();
        this.authServerBaseUrl = authServerBaseUrl;
        log.log(Level.FINE, "auth url set to " + authServerBaseUrl);
        log.log(Level.FINE, "minimum life needed in token to call it unexpired set to  " + minTTL);
    }

    @Override
    public BasicAuthResponse authenticate(String tenant, Product p, String user, String password) throws AuthenticationException {
        Credentials c = new Credentials(tenant, user, password, p);
        return authenticate(c);
    }

    @Override
    public BasicAuthResponse authenticate(Credentials usercredentials) throws AuthenticationException {
        String stringResponse = null;
        // A new client per call, closed with its connections when the call ends.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            log.log(Level.FINE, "authenticate method called for " + usercredentials.toString());

            HttpPost request = new HttpPost(getURI(usercredentials.getTenantName(), usercredentials.getProduct()));
            request.setHeader(HttpHeaders.AUTHORIZATION, createAuthHeader(usercredentials) );

            HttpResponse response = null;

            log.log(Level.FINE, "negotiating with auth server @ " + request.getURI());
            response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            log.log(Level.FINE, "status code returned from auth url {0} is {1} ", new Object[]{request.getURI(), statusCode});
            // Any status other than 200, including other 2xx codes, counts as failure; this
            // exception is caught just below and rewrapped, so its text ends up inside the generic
            // message.
            if (statusCode != HttpStatus.SC_OK) {
                log.log(Level.SEVERE, "authentication failed for  : {0}, http status code from server is {1}", new Object[]{usercredentials.toString(), statusCode});
                throw new AuthenticationException(usercredentials.getTenantName(), usercredentials.getUserName(), "Server did not return http 200. Status code from server is " + statusCode);
            }

            stringResponse = EntityUtils.toString(response.getEntity());
            log.log(Level.FINE, "recieved auth token");
        } catch (Exception e) {
            // Folds every failure (URI syntax, I/O, non-200) into one AuthenticationException
            // whose message embeds the cause's toString.
            throw new AuthenticationException("error in authentication. root cause ::" + e);
        }

        // Parsing runs after the client is closed, which works because the body was already read
        // into a string.
        return handleResponse(stringResponse);
    }

    public BasicAuthResponse handleResponse(String response) throws AuthenticationException {
        // Base format: the whole body is the token string, and the BasicAuthResponse constructor
        // decodes it through TokenUtils.
        return new BasicAuthResponse(response, minTTL);
    }


    /**
     * Result is "Basic " followed by whatever Credentials.createBasicAuthCredentials returns.
     */
    public String createAuthHeader(Credentials input) {
        String encodedCredentials = input.createBasicAuthCredentials();
        return new StringBuilder(AUTH_TYPE).append(encodedCredentials).toString();
    }

    /**
     * With a product the query becomes ?product=<p.name()>; with null p no query is added.
     */
    protected URI getURI(String tenantName, Product p) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(new StringBuilder(authServerBaseUrl).append(tenantContext).append(tenantName).append(getEndpointName()).toString());

        if (p != null) {
            builder.setParameter("product", p.name());
        }

        URI authServiceURI = builder.build();
        log.log(Level.FINE, "auth service url resolved to " + authServiceURI);
        return authServiceURI;
    }

    /**
     * Hook that BasicAuthUserProfileAuthenticator overrides to post to the self-info path instead.
     */
    protected String getEndpointName() {
        return tokenEndpoint;
    }
}
