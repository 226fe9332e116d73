/*
 * Picks a tenant resolver from a fixed strategy-to-resolver table and runs it against the context
 * map. getTenantInfo checks whether the TenantResolutionStatergy key is present. If it is,
 * getStatergy reads the value as the enum or as its String name and looks up the matching
 * resolver. Otherwise the HostNameBased resolver is used. The table is built once in the static
 * block with one shared instance per strategy, so every call through the factory reuses the same
 * resolver objects.
 */
package com.zallador.sci.idm.client.resolvers;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.web.CookieBasedTenantResolver;
import com.zallador.sci.idm.client.resolvers.web.HeaderBasedTenantResolver;
import com.zallador.sci.idm.client.resolvers.web.OriginBasedTenantResolver;
import com.zallador.sci.idm.client.resolvers.web.PathBasedTenantResolver;
import com.zallador.sci.idm.client.resolvers.web.PathRegexBasedTenantResolver;
import com.zallador.sci.idm.client.resolvers.web.QueryParamBasedRealmResolver;
import com.zallador.sci.idm.client.resolvers.web.ServletContextParamBased;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TenantResolverFactory implements TenantResolver {
	/*
	 * Factory class to get the instance of realm name resolver.
	 */
	private static final Logger log = Logger.getLogger(TenantResolverFactory.class.toString());

	/**
	 * Single shared instance. The constructor is private, so getInstance is the only way to obtain
	 * one.
	 */
	private static TenantResolverFactory INSTANCE = new TenantResolverFactory();
	
	/**
	 * Filled once in the static block and only read afterwards. It holds an entry for every
	 * strategy constant.
	 */
	private static Map<TenantResolutionStatergy, TenantResolver> tenantResolverMap;
	/**
	 * initialize map..
	 */
	static {
		tenantResolverMap = new HashMap<>();
		tenantResolverMap.put(TenantResolutionStatergy.PathIndexBased, new PathBasedTenantResolver());
		tenantResolverMap.put(TenantResolutionStatergy.PathRegexBased, new PathRegexBasedTenantResolver());
		tenantResolverMap.put(TenantResolutionStatergy.HeaderBased, new HeaderBasedTenantResolver());
		tenantResolverMap.put(TenantResolutionStatergy.Custom, new DelegatingTenantResolver());
		tenantResolverMap.put(TenantResolutionStatergy.CookieBased, new CookieBasedTenantResolver());
		tenantResolverMap.put(TenantResolutionStatergy.HostNameBased, new OriginBasedTenantResolver());
		tenantResolverMap.put(TenantResolutionStatergy.QueryParamBased, new QueryParamBasedRealmResolver());
		tenantResolverMap.put(TenantResolutionStatergy.ContextParamBased, new ServletContextParamBased());
		tenantResolverMap.put(TenantResolutionStatergy.EnvironmentBased, new SystemPropertiesBasedTenantResolver());
		tenantResolverMap.put(TenantResolutionStatergy.ApplicationArgumentBased, new ApplicationArgumentBasedResolver());

	}

	private TenantResolverFactory() {
	}

	public static TenantResolverFactory getInstance() {
		return INSTANCE;
	}
	public static TenantResolver getResolver(TenantResolutionStatergy statergy){
		//resolve the appropreate statergy
		TenantResolver resolver = null;
		try {
			// A null strategy yields null from this HashMap lookup, and that null is returned to
			// the caller.
			resolver = tenantResolverMap.get(statergy);
		} catch (Exception e) {
			resolver = new PathBasedTenantResolver();
			log.log(Level.SEVERE, "Could not find the Resolver {0}, using default resolver {1}",new Object[]{statergy,getDefaultResolver()});
		}
		return resolver;
	}
	private static TenantResolutionStatergy getDefaultResolver(){
		return TenantResolutionStatergy.HostNameBased;
	}
	
	public TenantResolver getStatergy(Map<String, Object> realmContext){
		//resolve the appropreate statergy
		Object stat = realmContext.get(ParameterName.TenantResolutionStatergy.name());
		TenantResolutionStatergy resolverName;
		if(stat instanceof TenantResolutionStatergy){
			resolverName = (TenantResolutionStatergy) stat;
		}else {
			// Any other value is read as the constant's exact name, e.g. "CookieBased". A
			// non-String value throws ClassCastException, an unknown name throws
			// IllegalArgumentException, and a null value throws NullPointerException from valueOf.
			String resolver = (String) realmContext.get(ParameterName.TenantResolutionStatergy.name());
			resolverName = TenantResolutionStatergy.valueOf(resolver);
		}
		return getResolver(resolverName);
	}
	
	@Override
	public  Tenant getTenantInfo(Map<String, Object> tenantContext) {
		// if realm string is configured use it...else use default of host name
		if (isRealmResolverConfigured(tenantContext)) {
			log.log(Level.FINE,"Found Realm Resolver Entry from configuration.. using the same");
			return getStatergy(tenantContext).getTenantInfo(tenantContext);

		}else {
			log.log(Level.FINE,"No  Realm Resolver Entry is configured... using the default ");
			// The default is HostNameBased, which maps to the OriginBasedTenantResolver that takes
			// one label of the host name.
			return getResolver(getDefaultResolver()).getTenantInfo(tenantContext);
		}
	}
	public boolean isRealmResolverConfigured(Map<String, Object> realmContext){
		return realmContext.containsKey(ParameterName.TenantResolutionStatergy.name());
	}
}
