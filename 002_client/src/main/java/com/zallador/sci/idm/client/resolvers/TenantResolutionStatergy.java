/*
 * Lists the tenant resolution strategies, each paired with the ParameterName entry that configures
 * it.
 */
package com.zallador.sci.idm.client.resolvers;

public enum TenantResolutionStatergy{
	PathIndexBased(ParameterName.PathIndex),
	HeaderBased(ParameterName.HeaderName),
	Custom(ParameterName.TenantResolverClassName),
	CookieBased(ParameterName.CookieName),
	/**
	 * HostNameBased reuses PathIndex as the index of the dot-separated host label.
	 */
	HostNameBased(ParameterName.PathIndex),
	QueryParamBased(ParameterName.QueryParamName),
	ContextParamBased(ParameterName.ServletContextParamName),
	EnvironmentBased(ParameterName.EnvironmentVariableName),
	/**
	 * PathRegexBased also reuses PathIndex, but its resolver reads that entry as a regular
	 * expression.
	 */
	PathRegexBased(ParameterName.PathIndex),
	ApplicationArgumentBased(ParameterName.ApplicationArgumentValue);
	
	ParameterName assoicatedParamName;
	TenantResolutionStatergy(ParameterName paramName){
		this.assoicatedParamName=paramName;
	}
	public ParameterName getApplicableParamName(){
		return this.assoicatedParamName;
	}
}
