/*
 * Keys of the context map. Resolvers look settings up by each constant's name(), so renaming a
 * constant changes the key they expect.
 */
package com.zallador.sci.idm.client.resolvers;

public enum ParameterName {
	QueryParamName,
	HeaderName,
	CookieName,
	PathIndex,
	ServletContextParamName,
	EnvironmentVariableName,
	TenantResolverClassName,
	UrlSkipPattern,
	PostAuthCallBackClassName,
	TenantResolutionStatergy,
	ApplicationArgumentValue,
	SkipOnHeaderNames,
	SkipOnQueryParams,
	PreAuthenticationHook,
	SagIDMConfigFileAbsolutePath;
}
