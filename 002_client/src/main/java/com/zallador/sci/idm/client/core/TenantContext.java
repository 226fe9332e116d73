/*
 * Keeps the current Tenant per thread in a static ThreadLocal; after cleanup, getTenant on that
 * thread returns null until setTenant is called again.
 */
package com.zallador.sci.idm.client.core;

import com.zallador.sci.entities.Tenant;

public class TenantContext {

	private  static ThreadLocal<Tenant> tenant = new ThreadLocal<>();
	
	public static void setTenant(Tenant t){
		tenant.set(t);
	}
	
	public static Tenant getTenant(){
		return tenant.get();
	}
	
	public static void cleanup()
	{
		tenant.remove();
	}
}
