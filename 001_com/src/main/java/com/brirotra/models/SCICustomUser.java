/*
 * Plain mutable holder for a user's name, email, realm id and expDays value, with one getter and
 * setter per field and no validation.
 */
package com.brirotra.models;

public class SCICustomUser {

	private String name;
	private String email;
	private String realmId;
	/**
	 * Kept as text, so any parsing of expDays is left to callers.
	 */
	private String expDays; 
	
	public String getEmail() {
		return email;
	}

	public String getRealmId() {
		return realmId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRealmId(String realmId) {
		this.realmId = realmId;
	}

	public String getExpDays() {
		return expDays;
	}

	public void setExpDays(String expDays) {
		this.expDays = expDays;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
