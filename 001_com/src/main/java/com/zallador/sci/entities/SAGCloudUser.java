/*
 * Serializable user record with names, email, free-form attributes, roles and a tenant. Every
 * constructor funnels into the seven-argument one, which wraps the given roles in an unmodifiable
 * view. The tenant is transient, so a deserialized user has none, and getTenantId then throws
 * NullPointerException. setTenantId attaches a tenant only while none is set.
 */
package com.zallador.sci.entities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SAGCloudUser implements Serializable {

	
	private String userName;
	private String emailId;
	private String firstName;
	private String lastName;
	private Map<String, String> attributes;
	private Set<String> roles;
	/**
	 * Not serialized; null after deserialization.
	 */
	private transient Tenant tenant;

	
	public SAGCloudUser() {

	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Stores the set as given, unlike the constructors, so roles set here can be changed through
	 * the returned set.
	 */
	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}

	public SAGCloudUser(String uName, String fName, String lName, String email, Set<String> r) {
		this(uName, fName, lName, email, null, r, null);
	}

	public SAGCloudUser(String uName, String fName, String lName, String email, Set<String> r, Tenant t) {
		this(uName, fName, lName, email, null, r, t);
	}

	public SAGCloudUser(String uName) {
		this(uName, null, null, null, null, null, null);
	}

	public SAGCloudUser(String uName, Tenant t) {
		this(uName, null, null, null, null, null, t);
	}

	public SAGCloudUser(String uName, Set<String> r) {
		this(uName, null, null, null, null, r, null);
	}

	public SAGCloudUser(String uName, Set<String> r, Tenant t) {
		this(uName, null, null, null, null, r, t);
	}

	/**
	 * Passing a bare null as the fifth argument matches both this and the Set overload and does
	 * not compile; callers must cast.
	 */
	public SAGCloudUser(String uName, String fName, String lName, String email, Map<String, String> extraAttribs) {
		this(uName, fName, lName, email, extraAttribs, null, null);
	}

	public SAGCloudUser(String uName, String fName, String lName, String email, Map<String, String> extraAttribs,
			Set<String> r, Tenant t) {
		userName = uName;
		emailId = email;
		firstName = fName;
		lastName = lName;
		if (r != null) {
			// A view, not a copy: later changes to the caller's set still show through. A null set
			// leaves roles null.
			roles = Collections.unmodifiableSet(r);
		}
		// Stored without copying.
		attributes = extraAttribs;
		tenant = t;
	}

	public Set<String> getRoles() {
		return roles;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Throws NullPointerException when no tenant is attached.
	 */
	public String getTenantId() {
		return tenant.getId();
	}

	/**
	 * Rejects a second tenant, whether set by a constructor or an earlier call.
	 */
	public void setTenantId(String tenantId) {
		if (tenant != null) {
			throw new IllegalArgumentException("tenant context cannot be altered once set.");
		} else {
			tenant = new Tenant(tenantId);
		}
	}
	
	
	

}
