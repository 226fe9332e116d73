package com.zallador.sci.idm.client.core;

import com.zallador.sci.entities.Product;
import com.zallador.sci.entities.Tenant;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * What an authenticator sends to the IDM server: a tenant with either a user name and password or
 * a token, the product asked for and, for token exchange, a client secret. equals is not
 * overridden, so the token cache matches only the same instance.
 */
public class Credentials {

	private Tenant enviornment;
	private String userName;
	private String password;
	private String token;
	private Product product;
	private String clientSecret;

	public Credentials(String tenantName, String userName, String password, Product product) {
		this.enviornment = new Tenant(tenantName);
		this.userName = userName;
		this.password = password;
		this.product = product;
	}

	public Credentials(String tenantName, String token, Product product) {
		this(new Tenant(tenantName), token, product, null);
	}

	public Credentials(Tenant environment, String token, Product product, String clientSecret) {
		this.enviornment = environment;
		this.token = token;
		this.product = product;
		this.clientSecret = clientSecret;
	}

	public String getTenantName() {
		return enviornment.getName();
	}

	public Tenant getEnviornment() {
		return enviornment;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public Product getProduct() {
		return product;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * Base64 of user:password, the value that follows "Basic " in the Authorization header.
	 */
	public String createBasicAuthCredentials() {
		return Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
	}
}
