package com.zallador.sci.idm.client.web;

import com.zallador.sci.idm.client.core.IDMPreAuthenticationHook;
import com.zallador.sci.idm.client.core.PlatformCloudIDMAdapter;
import com.zallador.sci.idm.client.resolvers.ParameterName;
import com.zallador.sci.idm.client.resolvers.TenantResolutionStatergy;
import com.zallador.sci.idm.client.web.annotation.IDMConfiguration;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one programmatically registered IDM filter, taken from an
 * {@link IDMConfiguration}, plus the absolute URI of the adapter config file, which no annotation
 * member holds.
 */
public class IdmClientConfiguration {

	private final IDMConfiguration config;
	private URI sagIdmConfigFileURI;

	public IdmClientConfiguration(IDMConfiguration config) {
		this.config = config;
	}

	public String getName() {
		return config.name();
	}

	public String[] getUrlPatterns() {
		return config.urlPatterns();
	}

	public String getSkipPattern() {
		return config.skipPatternRegEx();
	}

	public String[] getskipOnQueryParam() {
		return config.skipQueryParamName();
	}

	public String[] getskipOnHeader() {
		return config.skipHeaderName();
	}

	public Class<? extends PlatformCloudIDMAdapter> getCallBackClass() {
		return config.callBackClass();
	}

	public Class<? extends IDMPreAuthenticationHook> getPreAuthenticationHook() {
		return config.preAuthenticationHook();
	}

	public TenantResolutionStatergy getStatergy() {
		return config.tenantResolution().statergy();
	}

	public URI getSagIdmConfigFileURI() {
		return sagIdmConfigFileURI;
	}

	public void setSagIdmConfigFileURI(URI sagIdmConfigFileURI) {
		this.sagIdmConfigFileURI = sagIdmConfigFileURI;
	}

	/**
	 * The settings the tenant resolvers read: the strategy's own setting under the name of its
	 * parameter, when set, and the config file URI, when set.
	 */
	public Map<String, Object> getInitConfigs() {
		Map<String, Object> initConfigs = new HashMap<String, Object>();
		TenantResolution resolution = config.tenantResolution();
		Object setting;
		switch (resolution.statergy()) {
		case PathIndexBased:
		case HostNameBased:
			setting = resolution.paramIndex() == 0 ? null : resolution.paramIndex();
			break;
		case PathRegexBased:
			setting = resolution.regExString();
			break;
		case Custom:
			setting = resolution.className();
			break;
		default:
			setting = resolution.paramValue();
		}
		if (setting != null && !"".equals(setting)) {
			initConfigs.put(resolution.statergy().getApplicableParamName().name(), setting);
		}
		if (sagIdmConfigFileURI != null) {
			initConfigs.put(ParameterName.SagIDMConfigFileAbsolutePath.name(), sagIdmConfigFileURI);
		}
		return initConfigs;
	}
}
