package com.zallador.sci.entities;

/**
 * Product constants; isValidProduct returns true only for an exact, case-sensitive constant name,
 * and false for null or any other name.
 */
public enum Product {
	apigateway, apiportal, b2b, cumulocity, integrationcloud, cloudcontainer, webmethodsioint,mycloud;

	public static boolean isValidProduct(String name) {
		try {
			valueOf(Product.class, name);
		}catch(Exception ex) {
			return false;
		}
		return true;
	}
	
}
