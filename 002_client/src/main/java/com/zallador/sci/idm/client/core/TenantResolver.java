/*
 * Resolves a Tenant from a map of request data, adding configuration key names to the IDMConfig
 * constants it inherits. Tenant_Name_System_Property and Tenant_Name_Servlet_Init_Param both hold
 * the value "TenantId".
 */
package com.zallador.sci.idm.client.core;

import com.zallador.sci.entities.Tenant;

import java.util.Map;

public interface TenantResolver extends IDMConfig{
	
	String Uri_Index 							= "UriIndex";
	String Custom_Tenant_Resolver_Class 		= "CustomTenantResolverClass";
	
	String Tenant_Resolution_Statergy   		= "TenantResolutionStatergy";
	String Cookie_Name 							= "Cookie-Name";
	String Param_Name 							= "Param-Name";
	String Header_Name 							= "Header-Name";
	String Tenant_Name_System_Property 			= "TenantId";
	String Tenant_Name_Servlet_Init_Param 		= "TenantId";
	
	/**
	 * Hides IDMConfig's field of the same name and value, so references through either type
	 * resolve to "tenant-id".
	 */
	public static final String DEFAULT_QUERY_PARAM_NAME = "tenant-id";
	Tenant getTenantInfo(Map<String, Object> req);


}
