/*
 * Reads the tenant name from a servlet context init parameter whose name comes from
 * ServletContextParamName or defaults to TenantId. Returns null when that parameter is not
 * defined.
 */
package com.zallador.sci.idm.client.resolvers.web;

import com.zallador.sci.entities.Tenant;
import com.zallador.sci.idm.client.core.TenantResolver;
import com.zallador.sci.idm.client.resolvers.ParameterName;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

public class ServletContextParamBased implements TenantResolver {

	/**
	 * Logs under PathBasedTenantResolver's logger name, so that class's logging level governs this
	 * output.
	 */
	private static final Logger log = Logger.getLogger(PathBasedTenantResolver.class.toString());

	@Override
	public Tenant getTenantInfo(Map<String, Object> tenantContext) {
		log.log(Level.FINE, "using {0} to resolve Tenant Name", ServletContextParamBased.class);
		// The SERVLET_CONTEXT entry must be present, because ctx is dereferenced below without a
		// null check.
		ServletContext ctx = (ServletContext) tenantContext.get(SERVLET_CONTEXT);

		String contexParamName = (String) tenantContext.get(ParameterName.ServletContextParamName.name());

		// An empty name counts as unset, just like null.
		if (contexParamName == null || contexParamName.isEmpty()) {
			log.log(Level.FINE, "did not find ServletContextParamName configured.. using the defaults {0}", Tenant_Name_Servlet_Init_Param);
			contexParamName = Tenant_Name_Servlet_Init_Param;
		}
		String tenantName = ctx.getInitParameter(contexParamName);
		if (tenantName==null){
			log.log(Level.WARNING, "Could not resolve tenant name from @TenantResolutionStatergy or web.xml ");
		}else{
			log.log(Level.FINE, "Resolved tenant name to {0} from web context param {1}",new Object[]{tenantName,contexParamName});
		}
		return tenantName == null ? null : new Tenant(tenantName);
	}

}
