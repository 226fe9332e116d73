package com.zallador.sci.example;

import com.zallador.sci.idm.client.resolvers.TenantResolutionStatergy;
import com.zallador.sci.idm.client.web.TenantResolution;
import com.zallador.sci.idm.client.web.annotation.CloudIdmEnabled;
import com.zallador.sci.idm.client.web.annotation.IDMConfiguration;
import com.zallador.sci.idm.client.web.filter.SAGCloudMultitentIDMFilter;

/**
 * A TenantResolution member left at its default, such as paramIndex, counts as not set, so
 * getInitConfigs passes only paramValue to the resolver.
 */
@CloudIdmEnabled(enabled = false)
@IDMConfiguration(name = "HeaderFilter", tenantResolution = @TenantResolution(statergy = TenantResolutionStatergy.HeaderBased, paramValue = "X-Tenant"),
		callBackClass = ExampleCallback.class, skipPatternRegEx = "^/app/public/.*", skipQueryParamName = "preview",
		skipHeaderName = "X-Health", urlPatterns = "/app/*", preAuthenticationHook = SkipOptionsHook.class)
public class HeaderFilter extends SAGCloudMultitentIDMFilter {
}
