/*
 * Exchanges a bearer token issued for one tenant for a response aimed at another tenant, through
 * the IDM server's token-exchange REST endpoint. authenticate builds the endpoint URI with
 * getTokenExchangeURI. It then posts the credentials' token as a Bearer header and their
 * TokenExchangeInput as a JSON body, and passes the body of a 200 reply to handleResponse, which
 * wraps it in a BasicAuthResponse. Each instance reuses one HttpClient, and all instances share a
 * static ObjectMapper. The username/password overload is rejected outright.
 */
package com.zallador.sci.idm.client.auth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.SAGPrincipal;
import com.zallador.sci.idm.client.core.TokenExchangeCredentails;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class TokenExchangeAuthentciator implements SAGCloudIDMAuthenticator<AuthenticationResponse, TokenExchangeCredentails> {
	
	private static final String tokenExchangeEndpoint = "/exchange-token/";
	private static final String  tenantContext = "/idm/tenants/";
	private static final String bearer = "Bearer ";
	
	protected String authServerUrl;
	private static final ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Created once per authenticator and reused by every authenticate call on it.
	 */
	private HttpClient client = HttpClientBuilder.create().build();
	
	public TokenExchangeAuthentciator(String authServerBaseUrl){
		this.authServerUrl = authServerBaseUrl;
	}
	
	private static final Logger log = Logger.getLogger(TokenExchangeAuthentciator.class + "");

	
	@Override
	public SAGPrincipal<AuthenticationResponse> authenticate(TokenExchangeCredentails credentails) throws AuthenticationException  {
		String stringResponse = null;
		try
		{
				// The source tenant name, the base URL and the target tenant name make up the URI;
				// for example, base B, source a and target b give
				// B/idm/tenants/a/exchange-token/b.
				HttpPost request = new HttpPost(getTokenExchangeURI(credentails.getEnviornment().getName(), authServerUrl, credentails.getTargetEnvironment().getName()));
				request.setHeader(HttpHeaders.AUTHORIZATION, bearer + credentails.getToken());
				// The JSON body carries the target environment, product and client secret; the
				// source token travels only in the Authorization header.
				String tokenExchangeInput = mapper.writeValueAsString(credentails.toTokenExchageInput());
				request.setEntity(new StringEntity(tokenExchangeInput, ContentType.APPLICATION_JSON));
				HttpResponse response = null;
				log.log( Level.FINE, "URI " + request.getURI() );
				response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				log.log(Level.FINE,"status code returned from auth url {0} is {1} ", new Object[]{request.getURI(),statusCode});
				// Only a 200 reads the body; any other status releases the connection and fails.
				if(statusCode == HttpServletResponse.SC_OK){
					stringResponse = EntityUtils.toString(response.getEntity());
				} else {
					EntityUtils.consume(response.getEntity());
					throw new AuthenticationException("Server did not return http 200. Status code from server is " + statusCode);
				}
		}
		catch(Exception e){
			log.log(Level.SEVERE,"Exception in BearerUserProfileAuthenticator  " + e.getMessage());
			throw new AuthenticationException("error in token exchange. root cause ::" + e, e);
		}
		return handleResponse(stringResponse);
	}

	/**
	 * Called only after a 200 reply, with the whole response body read as a string.
	 */
	public BasicAuthResponse handleResponse(String response){
		return new BasicAuthResponse(response);
	}
	
	/**
	 * Joins plain strings before parsing, so tenant names are inserted unescaped, and a trailing
	 * slash on authServerUrl gives a double slash; text that is not a valid URI makes the
	 * URIBuilder constructor throw URISyntaxException.
	 */
	protected URI getTokenExchangeURI(String tenantName,  String authServerUrl, String targetTenantName) throws URISyntaxException{
		URIBuilder builder = new URIBuilder(new StringBuilder(authServerUrl).append(tenantContext).append(tenantName).append(tokenExchangeEndpoint).append(targetTenantName).toString());
		URI authServiceURI = builder.build();
		log.log(Level.FINE,"auth service url resolved to " + authServiceURI);
		return authServiceURI;
	}

	/**
	 * Always throws IllegalArgumentException, so this authenticator works only through the
	 * TokenExchangeCredentails overload.
	 */
	@Override
	public SAGPrincipal<AuthenticationResponse> authenticate(String tenant, Product p, String user, String password)
			throws AuthenticationException {
		throw new IllegalArgumentException("Basic Auth interface not supported for Token Exchange.");
	}
}
