/*
 * Builds a Tenant from the ApplicationArgumentValue context entry, or returns null when that entry
 * is absent.
 */
package com.zallador.sci.idm.client.resolvers;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;

import java.util.Map;

public class ApplicationArgumentBasedResolver implements TenantResolver {

	@Override
	public Tenant getTenantInfo(Map<String, Object> tenantContext) {
		// A value here that is not a String fails with ClassCastException.
		String applicationArgValue = (String) tenantContext.get(ParameterName.ApplicationArgumentValue.name());
		return applicationArgValue==null?null:new Tenant(applicationArgValue);
	}

}
