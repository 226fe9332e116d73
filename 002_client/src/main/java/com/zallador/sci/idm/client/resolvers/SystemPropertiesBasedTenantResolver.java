/*
 * Reads the tenant name from a JVM system property whose name comes from EnvironmentVariableName
 * and defaults to TenantId. Returns null when that property is unset.
 */
package com.zallador.sci.idm.client.resolvers;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;

import java.util.Map;

public class SystemPropertiesBasedTenantResolver implements TenantResolver {

	@Override
	public Tenant getTenantInfo(Map<String, Object> tenantContext) {
		String envVariableName = (String) tenantContext.get(ParameterName.EnvironmentVariableName.name());
		String tenantName = System.getProperty(envVariableName == null ? Tenant_Name_System_Property : envVariableName);
		return tenantName == null ? null : new Tenant(tenantName);
	}
}
