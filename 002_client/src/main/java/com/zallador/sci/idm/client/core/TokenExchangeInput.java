/*
 * Mutable bean with a no-argument constructor and getters and setters, so Jackson can write and
 * read it under the property names environment, product and clientSecret. The shorter constructors
 * delegate to the three-argument one and pass null for what they omit. A default ObjectMapper
 * writes those nulls as JSON null fields.
 */
package com.zallador.sci.idm.client.core;

import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.Tenant;

/**
 * This class represents the json object needed to 
 * pass as input for requesting ID token from IDM using
 *Token Exchange grant. 
 */

public class TokenExchangeInput {
	private Tenant environment;
	private Product product;
	private String clientSecret;

	public TokenExchangeInput() {
	}

	public TokenExchangeInput(Tenant targetEnvironment) {
		this(targetEnvironment, null, null);
	}

	public TokenExchangeInput(Tenant targetEnvironment, Product product) {
		this(targetEnvironment, product, null);
	}

	public Tenant getEnvironment() {
		return environment;
	}

	public void setEnvironment(Tenant environment) {
		this.environment = environment;
	}

	public TokenExchangeInput(Tenant targetEnvironment, Product p, String secret) {
		this.environment = targetEnvironment;
		this.product = p;
		this.clientSecret = secret;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

}
