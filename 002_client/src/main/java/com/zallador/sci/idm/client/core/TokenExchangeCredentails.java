/*
 * Credentials that also carry a target tenant, for TokenExchangeAuthentciator. The inherited
 * source tenant and token address the request, while toTokenExchageInput packs the target, product
 * and client secret into the JSON body.
 */
package com.zallador.sci.idm.client.core;

import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.Tenant;

public class TokenExchangeCredentails extends Credentials {

	private Tenant targetEnvironment;

	public TokenExchangeCredentails(Tenant sourceTeant, String sourceToken, Tenant trgtEnvironment,
			Product product, String clientSecret) {
		super(sourceTeant, sourceToken, product, clientSecret);
		this.targetEnvironment = trgtEnvironment;
	}

	/**
	 * Leaves product and client secret null, so the input built from these credentials carries
	 * only the target environment.
	 */
	public TokenExchangeCredentails(Tenant sourceTeant, String sourceToken, Tenant trgtEnvironment) {
		this(sourceTeant, sourceToken,  null, null, null);
		this.targetEnvironment = trgtEnvironment;
	}

	public Tenant getTargetEnvironment() {
		return targetEnvironment;
	}

	public void setTargetEnvironment(Tenant targetEnvironment) {
		this.targetEnvironment = targetEnvironment;
	}

	public TokenExchangeInput toTokenExchageInput(){
		return new TokenExchangeInput(getTargetEnvironment(), getProduct(), getClientSecret());
	}
	
}
