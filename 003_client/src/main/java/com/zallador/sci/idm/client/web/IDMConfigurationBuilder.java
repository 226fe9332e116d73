package com.zallador.sci.idm.client.web;

/**
 * Builds the configuration that a filter registered without one gets: the defaults of
 * {@link IDMWebUtils}.
 */
public class IDMConfigurationBuilder {

	public IdmClientConfiguration build() {
		return new IdmClientConfiguration(IDMWebUtils.getDefaultConfig());
	}
}
