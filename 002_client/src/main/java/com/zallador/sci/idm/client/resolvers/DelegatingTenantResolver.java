/*
 * Loads the resolver class named by the TenantResolverClassName context entry and forwards each
 * lookup to it. The first call that carries a class name creates the delegate, and runs initalize
 * if the delegate implements TenantResolverInitalizer. Later calls reuse that delegate whatever
 * name they carry. A missing name, or a class that cannot be loaded or instantiated, ends in
 * IllegalStateException.
 */
package com.zallador.sci.idm.client.resolvers;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.core.TenantResolverInitalizer;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DelegatingTenantResolver implements TenantResolver{
	private static final Logger log = Logger.getLogger(DelegatingTenantResolver.class.toString());
	/**
	 * Cached delegate. It is set on the first successful creation and never replaced, so a later
	 * change of class name in the context has no effect.
	 */
	private TenantResolver realmResolver;
	@Override
	public Tenant getTenantInfo(Map<String, Object> realmContext) {
		
		log.log(Level.FINE,"Delegating to custom Name Resolver");
		//resolve the name of the custom stratergy from config
		Object o = realmContext.get(ParameterName.TenantResolverClassName.name());
		String delegate=null;
		if(o!=null){
			delegate=o.toString();
			synchronized (this) {
				if (realmResolver==null){
					//create the instance of customer stratergy and delegate 
					realmResolver = createDelegatingResolver(delegate);
				}
			}
			return realmResolver.getTenantInfo(realmContext);
		}
		log.log(Level.SEVERE, "class name for custom resolver not configured.. this is a mandatory param for Custom Stratergy");
		throw new IllegalStateException("class name for custom resolver not configured.. this is a mandatory param for Custom Stratergy");
	}
	private TenantResolver createDelegatingResolver(String delegate) {
		try {
			synchronized (this) {
				// Uses this class's own loader and the no-arg constructor. A class that is not a
				// TenantResolver fails with ClassCastException, which the catch below does not
				// convert.
				TenantResolver resolver = (TenantResolver) getClass().getClassLoader().loadClass(delegate).newInstance();
				if (resolver instanceof TenantResolverInitalizer) {
					TenantResolverInitalizer initalizer = (TenantResolverInitalizer) resolver;
					initalizer.initalize();
				}
				return resolver;
			}
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			log.log(Level.SEVERE, "could not find a class with name "+delegate+ " of type RealmNameResolverStatergy", e);
			throw new IllegalStateException("could not find a class with name "+delegate+ " of type RealmNameResolverStatergy", e);
		} 
	}
}
