/*
 * TenantResolver that also declares an initalize step, which takes no arguments and returns
 * nothing.
 */
package com.zallador.sci.idm.client.core;

public interface TenantResolverInitalizer extends TenantResolver {
	public void initalize();
}
