/*
 * Builds an AdapterConfig subclass that either starts empty or is filled from an existing
 * AdapterConfig, taking its settings field by field through the base getters.
 */
package com.zallador.sci.idm.client.extn.keycloak;

import org.keycloak.representations.adapters.config.AdapterConfig;

public class CloudIdmAdapterConfig extends AdapterConfig {

	
	/**
	 * Leaves every field at the defaults AdapterConfig gives it, for callers that set values
	 * afterwards.
	 */
	public  CloudIdmAdapterConfig(){
		
	}
	/**
	 * Takes each listed setting from base through its getter: hostname checks, token refresh,
	 * server URL, bearer and CORS options, credentials, keystores, truststores, realm data, node
	 * registration and role mappings. Any AdapterConfig field not assigned here keeps its default
	 * in the new object, so that field must be added here for its value to carry over.
	 */
	public  CloudIdmAdapterConfig(AdapterConfig base){
		this.allowAnyHostname = base.isAllowAnyHostname();
		this.alwaysRefreshToken = base.isAlwaysRefreshToken();
		this.authServerUrl = base.getAuthServerUrl();
		this.autodetectBearerOnly = base.isAutodetectBearerOnly();
		this.bearerOnly = base.isBearerOnly();
		this.clientKeyPassword = base.getClientKeyPassword();
		this.clientKeystore = base.getClientKeystore();
		this.clientKeystorePassword = base.getClientKeystorePassword();
		this.confidentialPort = base.getConfidentialPort();
		this.connectionPoolSize = base.getConnectionPoolSize();
		this.cors = base.isCors();
		this.corsAllowedHeaders = base.getCorsAllowedHeaders();
		this.corsAllowedMethods = base.getCorsAllowedMethods();
		this.corsExposedHeaders = base.getCorsExposedHeaders();
		this.corsMaxAge = base.getCorsMaxAge();
		this.credentials = base.getCredentials();
		this.disableTrustManager = base.isDisableTrustManager();
		this.enableBasicAuth = base.isEnableBasicAuth();
		this.exposeToken = base.isExposeToken();
		this.ignoreOAuthQueryParameter = base.isIgnoreOAuthQueryParameter();
		this.minTimeBetweenJwksRequests = base.getMinTimeBetweenJwksRequests();
		this.pkce = base.isPkce();
		this.policyEnforcerConfig = base.getPolicyEnforcerConfig();
		this.principalAttribute = base.getPrincipalAttribute();
		this.proxyUrl = base.getProxyUrl();
		this.publicClient = base.isPublicClient();
		this.realm = base.getRealm();
		this.realmKey = base.getRealmKey();
		this.redirectRewriteRules = base.getRedirectRewriteRules();
		this.registerNodeAtStartup = base.isRegisterNodeAtStartup();
		this.registerNodePeriod = base.getRegisterNodePeriod();
		this.resource = base.getResource();
		this.sslRequired = base.getSslRequired();
		this.tokenMinimumTimeToLive = base.getTokenMinimumTimeToLive();
		this.tokenStore = base.getTokenStore();
		this.truststore = base.getTruststore();
		this.truststorePassword = base.getTruststorePassword();
		this.turnOffChangeSessionIdOnLogin = base.getTurnOffChangeSessionIdOnLogin();
		this.useResourceRoleMappings= base.isUseResourceRoleMappings();
		}
		

}
