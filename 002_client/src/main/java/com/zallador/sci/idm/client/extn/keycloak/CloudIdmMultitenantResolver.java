/*
 * Picks the Keycloak deployment for each incoming request by working out the tenant from request
 * data and reusing a deployment once it has been built for that tenant. resolve builds a context
 * map through getRealmContext, starting from the subclass's getInitalContext and adding host, URI,
 * address, method and path. It passes that map to the tenant resolver factory and records the
 * tenant in TenantContext. It then checks the cache and calls the subclass's getIDMDeployment only
 * on a miss. createIdmDeploymentFrom turns a config stream into a deployment bound to the tenant's
 * realm.
 */
package com.zallador.sci.idm.client.extn.keycloak;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.IDMConfig;
import com.zallador.sci.idm.client.core.TenantContext;
import com.zallador.sci.idm.client.resolvers.TenantResolverFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.adapters.KeycloakConfigResolver;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.adapters.spi.HttpFacade;
import org.keycloak.representations.adapters.config.AdapterConfig;

public abstract class CloudIdmMultitenantResolver implements KeycloakConfigResolver {
	private static final Logger log = Logger.getLogger(CloudIdmMultitenantResolver.class+"");

	/**
	 * Keyed by Tenant, so hits depend on Tenant's equals and hashCode. A null deployment is never
	 * stored, so a failed build is retried on the next request for that tenant.
	 */
	private final Map<Tenant, KeycloakDeployment> cache = new ConcurrentHashMap<Tenant, KeycloakDeployment>();
	private static final String HOST_HEADER = "Host";
	private static final String FWD_HOST_HEADER = "X-Forwarded-Host";

	public abstract Map<String, Object> getInitalContext();
	protected abstract KeycloakDeployment getIDMDeployment(HttpFacade.Request request, Tenant tenant);

	protected boolean skipTenantResolution(HttpFacade.Request request) {
		return false;
	}
	@Override
	public KeycloakDeployment resolve(HttpFacade.Request request) {
		// A skipped request gets a fresh empty deployment rather than null, and bypasses both the
		// cache and TenantContext.
		if (skipTenantResolution(request)) {
			log.log(Level.FINE, "Tenant Resolution Skipped for path {0}", request.getRelativePath());
			return new KeycloakDeployment();
		}
		final Map<String, Object> realmContext = getRealmContext(request);
		final Tenant tenant = resolveTenant(realmContext);
		if (tenant != null && tenant.getName() != null) {
			// Set before the cache lookup, so the tenant is recorded even when no deployment can
			// be built and null is returned.
			TenantContext.setTenant(tenant);
			KeycloakDeployment deployment = cache.get(tenant);
			if (null == deployment) {
				deployment = getIDMDeployment(request, tenant);
				if (deployment == null) {
					log.severe(
							"Could not resolve Tenant Context, either filter config is in correct, or a protected resource is being accessed without necessary Privilages, or client is not honoring the contract");
					log.severe("deployment not configured");
				} else {
					cache.put(tenant, deployment);
				}
			}
			return deployment;
		} else {
			log.severe(
					"Could not resolve Tenant Context, This is usually due to incorrect contract between client and server, please ensure the tenant context is passed correctly for multitenant applications. Check if your application's spring boot config /servlet config or  @CloudIdmEnabled Annotation are configured properly.. for servlet based idm client use the skipPattern to skip authentication, for spring boot client configure the sagcloud.idm.skip-pattern in your yml/properties file. ");
			return null;
		}
	}

	protected Tenant resolveTenant(Map<String, Object> realmContext) {
		return TenantResolverFactory.getInstance().getTenantInfo(realmContext);
	}


	protected Map<String, Object> getRealmContext(HttpFacade.Request request) {
		Map<String, Object> initalContext = getInitalContext();
		// Copies the initial context so the per-request entries put below never land in the map
		// the subclass returns.
		Map<String, Object> realmContext = initalContext == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(initalContext);

		if (request.getHeader(FWD_HOST_HEADER) != null || request.getHeader(HOST_HEADER) != null) {
			// X-Forwarded-Host wins when both headers are present. With X-Forwarded-Host a.example
			// and Host b.internal, HOST_NAME becomes a.example; with neither header, no HOST_NAME
			// entry is added.
			if (request.getHeader(FWD_HOST_HEADER) != null) {
				realmContext.put(IDMConfig.HOST_NAME, request.getHeader(FWD_HOST_HEADER));
			} else {
				realmContext.put(IDMConfig.HOST_NAME, request.getHeader(HOST_HEADER));
			}
		}
		realmContext.put(IDMConfig.URI, request.getURI());
		realmContext.put(IDMConfig.REMOTE_ADDRESS, request.getRemoteAddr());
		realmContext.put(IDMConfig.METHOD, request.getMethod());
		realmContext.put(IDMConfig.REQUEST_OBJECT, request);
		realmContext.put(IDMConfig.RELATIVE_PATH, request.getRelativePath());
		return realmContext;
	}

	protected KeycloakDeployment createIdmDeploymentFrom(InputStream is, Tenant tenant) {
		if (is == null) {
			log.fine("No adapter configuration. SAGCloudIDM is unconfigured and will deny all requests.");
			return new KeycloakDeployment();
		}
		// The realm from the file is replaced with the tenant name, so one file serves every
		// tenant. The stream is read here but not closed, which is left to the caller.
		AdapterConfig idmConfig = KeycloakDeploymentBuilder.loadAdapterConfig(is);
		idmConfig.setRealm(tenant.getName());
		return KeycloakDeploymentBuilder.build(idmConfig);
	}

}
