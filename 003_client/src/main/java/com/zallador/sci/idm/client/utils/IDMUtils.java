package com.zallador.sci.idm.client.utils;

import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.SAGCloudUser;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.auth.AuthenticationException;
import com.zallador.sci.idm.client.auth.AuthenticationResponse;
import com.zallador.sci.idm.client.auth.SAGCloudIDMAuthenticator;
import com.zallador.sci.idm.client.auth.utils.AuthenticationBuilder;
import com.zallador.sci.idm.client.auth.utils.AuthenticationBuilder.AuthType;
import com.zallador.sci.idm.client.auth.utils.TokenUtils;
import com.zallador.sci.idm.client.core.Credentials;
import com.zallador.sci.idm.client.core.SAGCloudIdToken;
import com.zallador.sci.idm.client.web.SAGSessionIdMapperUpdater;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.keycloak.adapters.servlet.OIDCFilterSessionStore.SerializableKeycloakAccount;
import org.keycloak.adapters.spi.KeycloakAccount;
import org.keycloak.adapters.spi.SessionIdMapper;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.IDToken;

public class IDMUtils  extends TokenUtils {
	
	 /**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger("" + IDMUtils.class);

	/**
	 * Returns null when there is no session or no Keycloak account in it.
	 */
	public static SAGCloudUser getUserInfo(HttpServletRequest req) {
		SAGCloudUser user = null;
		SerializableKeycloakAccount account = getKeyCloakAccount(req);
		if (account != null) {
			IDToken idToken = getIdToken(account);
			// The tenant is taken from the realm of the Keycloak security context, so one realm
			// maps to one tenant.
			user = new SAGCloudUser(idToken.getPreferredUsername(),
					idToken.getGivenName(), idToken.getFamilyName(),
					idToken.getEmail(), account.getRoles(),
					new Tenant(account.getKeycloakSecurityContext().getRealm()));

		}

		return user;
	}
	
	public static SAGCloudUser getUserInfo(String tenant, Product product, String user, String password, String authServerUrl) throws AuthenticationException {
		Credentials credentials = new Credentials(tenant, user, password, product);
		SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials> basicAuthenticator = null;
		SAGPrincipal<AuthenticationResponse> authResponse = null;
		try {
			// At most 200 tokens are cached, each refreshed 20 seconds before it expires, and the
			// whole cache is dropped every 15 minutes.
			basicAuthenticator = new AuthenticationBuilder()
					.ofType(AuthType.BasicAuthAndUserProfile)
					 .against(authServerUrl)
					.withTokenStoreOfSize(200)
					.whichRefreshesTokensAheadofTimeBy(20, TimeUnit.SECONDS)
					.whichClearsCachedTokenEvery(15, TimeUnit.MINUTES).build();
		} catch (URISyntaxException e) {
			log.log(Level.SEVERE, "URL syntax is wrong " + authServerUrl, e.getMessage());
			throw new AuthenticationException("URL syntax is wrong " + authServerUrl, e);
		}
		try {
			 // Any failure is turned into one AuthenticationException with the original cause.
			 authResponse = basicAuthenticator.authenticate(credentials);
		} catch (Exception e) {
			log.log(Level.SEVERE, "authetication failed", e.getMessage());
			throw new AuthenticationException("Authentication Failed", e);
		}
		// The BasicAuthAndUserProfile type is what makes a user profile available here.
		return authResponse.getPrincipal().getUserInfo();
	}

    public static SAGCloudUser getUserInfo(String tenant, Product product, String bearer, String authServerUrl) throws AuthenticationException {
        Credentials credentials = new Credentials(tenant, bearer, product);
        SAGCloudIDMAuthenticator<AuthenticationResponse, Credentials> bearerTokenAuthenticator = null;
        SAGPrincipal<AuthenticationResponse> authResponse = null;

        try {
            bearerTokenAuthenticator = new AuthenticationBuilder()
                                .ofType(AuthType.BearerTokenUserProfileAuthenticator)
                                .against(authServerUrl)
                                .build();
        } catch (URISyntaxException e) {
            log.log(Level.SEVERE, "URL syntax is wrong " + authServerUrl, e.getMessage());
            throw new AuthenticationException("URL syntax is wrong " + authServerUrl, e);
        }

        try {
             // As in the basic variant, any failure keeps its cause.
             authResponse = bearerTokenAuthenticator.authenticate(credentials);
        } catch (Exception e) {
            log.log(Level.SEVERE, "authetication failed", e.getMessage());
            throw new AuthenticationException("Authentication Failed", e);
        }

        return authResponse.getPrincipal().getUserInfo();

    }
	
	
	/**
	 * Returns the principal name of the logged-in account, or null when there is none.
	 */
	public static String getUserId(HttpServletRequest req) {
		String id = null;
		SerializableKeycloakAccount account = getKeyCloakAccount(req);
		if (account != null) {
			id = account.getPrincipal().getName();
		}
		return id;
	}

	protected static IDToken getIdToken(SerializableKeycloakAccount account) {
		return account.getKeycloakSecurityContext().getIdToken();
	}

	protected static SerializableKeycloakAccount getKeyCloakAccount(
			HttpServletRequest req) {

		// Passing false means no session is created just to look for an account; a request without
		// a session gets null here.
		HttpSession httpSession = req.getSession(false);
		if (httpSession == null) {
			log.log(Level.INFO, "No User info found in the IDM Session attributes..");
			return null;
		}
		// The account is stored under the name of the KeycloakAccount interface, not of the
		// serializable class; any other key would always read null.
		return (SerializableKeycloakAccount) httpSession
				.getAttribute(KeycloakAccount.class.getName());
	}
	
	
	/**
	 * Builds the token from the raw ID token string; returns null when the request has no account.
	 */
	public static SAGCloudIdToken getIDToken(HttpServletRequest req) {
		SerializableKeycloakAccount account = getKeyCloakAccount(req);

		if (account != null) {
			return toSAGCloudIdToken(account.getKeycloakSecurityContext()
					.getIdTokenString());
		}
		log.log(Level.INFO, "Could not find account info in request.");

		return null;
	}

    /**
     * Returns the parsed access token, or null when the request has no account.
     */
    public static AccessToken getAccessToken(HttpServletRequest req) {
        SerializableKeycloakAccount account = getKeyCloakAccount(req);
        if (account == null) {
            log.log(Level.INFO, "Could not find account info in request.");
            return null;
        }
        return account.getKeycloakSecurityContext().getToken();
    }
	
	/**
	 * <p>In instance where a user has an active session and has not requested for 
	 * a redirect due to authentication processing , then in this case the call will be trapped by 
	 * the filter and the subsequent code execution will happen on the call. Instance could be a
	 * vanilla request to a servlet , which has an active session.</p>
	 * 
	 * <p>In oder to de activate a SSO Session just in case a user session has been invalidated, a call needs to routed to 
	 * the IDP for the cookie to be invalidated. this method helps in invalidating any SSO state 
	 * in IDM Client. After calling this method or during the time of the call the SSO Cookie should be 
	 * cleared up so that a logged out session does not have a stale SSO cookie.</p>
	 * @param session
	 */
	public static void cleanUpSSOCacheForSession(HttpSession session) {
		log.log(Level.INFO, "Clean up of SSo chached invoked..");
		SessionIdMapper sessionIdMapper = (SessionIdMapper) session.getServletContext()
				.getAttribute(SessionIdMapper.class.getName());
		log.log(Level.FINE, sessionIdMapper == null ? "did not find sessionIdMapper in ServeltContext"
				: " found session id mapper in web context.. attempting cleanup");
		
		// Removal only runs when a mapper is present in the servlet context and already knows this
		// session id.
		if(sessionIdMapper != null 
				&& sessionIdMapper.hasSession(session.getId())) {
			SAGSessionIdMapperUpdater.EXTERNAL.removeSession(sessionIdMapper, session.getId());
		}else
			log.log(Level.INFO, "Nothing to clean in in SSO Chache");
	}
	
	public URI getDefaultLogoutRedirectURI(HttpServletRequest httpRequest) {
		return null;
	}
	
}
