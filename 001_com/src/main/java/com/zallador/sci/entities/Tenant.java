/*
 * A tenant named by one string, which serves as both its id and its name. Two tenants built from
 * the same string are equal, so a tenant can key a map or cache.
 */
package com.zallador.sci.entities;

public class Tenant {

	private final String name;

	public Tenant(String name) {
		this.name = name;
	}

	public String getId() {
		return name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return (name == null) ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Tenant other = (Tenant) obj;
		return (name == null) ? other.name == null : name.equals(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
