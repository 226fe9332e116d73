/*
 * Decodes compact JWS token strings into Keycloak token objects: JWSInput splits the string, and
 * its JSON payload is read into SAGCloudIdToken or AccessToken. A null or empty string yields null
 * rather than an exception. A string that cannot be parsed throws a RuntimeException that wraps
 * the JWSInputException.
 */
package com.zallador.sci.idm.client.auth.utils;

import com.zallador.sci.idm.client.core.SAGCloudIdToken;

import org.keycloak.jose.jws.JWSInput;
import org.keycloak.jose.jws.JWSInputException;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.JsonWebToken;

public class TokenUtils {

	protected static SAGCloudIdToken toSAGCloudIdToken(String idTokenString) {
		return (SAGCloudIdToken)tokenStringToTokenObject(idTokenString, SAGCloudIdToken.class);
	}

	public static AccessToken toAccessToken(String idTokenString) {
		return (AccessToken)tokenStringToTokenObject(idTokenString, AccessToken.class);
	}
	
	private static JsonWebToken tokenStringToTokenObject(String idTokenString, Class<? extends JsonWebToken> tokenClass) {
		JsonWebToken token = null;
		if (idTokenString != null && idTokenString.length() > 0) {
			try {
				JWSInput input = new JWSInput(idTokenString);
				token = input.readJsonContent(tokenClass);
			} catch (JWSInputException e) {
				throw new RuntimeException(e);
			}
		}
		return token;
	}
}
