/*
 * Describes a farm by its name, version, capacity, type and lock flag, and can derive the type and
 * lock flag from the name. When no type is given, defaultFarmTypeAndLockedField picks the first
 * FarmType whose name starts the farm name, falls back to FarmType.getDefaultType, and then copies
 * that type's default lock status. Equality and hash code use farmName alone.
 */
package com.zallador.sci.idm.farms.model;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class Farm {

	@NotEmpty
	private String farmName;

	@NotEmpty
	private String idmVersion;

	private Integer capacity;

	private FarmType farmType;
	
	@NotNull
	private Boolean locked;

	public Farm() {
	}

	/**
	 * Only the null-type branch sets locked. With an explicit type, locked stays null, and the
	 * public five-argument constructor then overwrites it with its argument.
	 */
	private Farm(String farmName, FarmType farmType) {
		this.farmName = farmName;
		if (farmType == null) {
			defaultFarmTypeAndLockedField();
		}else {
			this.farmType = farmType;
		}
	}
	private Farm(String farmName) {
		this.farmName = farmName;
		defaultFarmTypeAndLockedField();
	}

	public Farm(String farmName, String idmVersion) {
		this(farmName);
		this.idmVersion = idmVersion;
	}

	public Farm(String farmName, String idmVersion, boolean locked, int capacity, FarmType farmType) {
		this(farmName, farmType);
		this.idmVersion = idmVersion;
		this.locked = locked;
		this.capacity = capacity;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((farmName == null) ? 0 : farmName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Farm other = (Farm) obj;
		if (farmName == null) {
			if (other.farmName != null)
				return false;
		} else if (!farmName.equals(other.farmName))
			return false;
		return true;
	}

	public void setFarmName(String farmName) {
		this.farmName = farmName;
		// An explicit type blocks derivation. On a fresh instance this call also overwrites
		// locked, so call setLocked after setFarmName to keep a chosen value.
		if (this.farmType == null) {
			defaultFarmTypeAndLockedField();
		}
	}

	public void setIdmVersion(String idmVersion) {
		this.idmVersion = idmVersion;
	}

	public FarmType getFarmType() {
		return farmType == null ? FarmType.getDefaultType() : farmType;
	}

	public void setFarmType(FarmType farmType) {
		this.farmType = farmType;
	}

	public Boolean isLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Integer getCapacity() {
		return capacity;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public Boolean getLocked() {
		return locked;
	}

	public String getFarmName() {
		return farmName;
	}

	public String getIdmVersion() {
		return idmVersion;
	}

	/**
	 * Matching is a case-insensitive prefix test in declaration order, so "PaidEu1" gives Paid
	 * with locked true, while "acme" matches nothing and gets Prospect, unlocked. A null farmName
	 * throws inside the try and the exception is swallowed, which also ends at the default type
	 * when no type was set.
	 */
	protected void defaultFarmTypeAndLockedField() {
		try {
			for(FarmType ft : FarmType.values()) {
				if (farmName.toLowerCase().startsWith(ft.name().toLowerCase())) {
					this.farmType = ft;
					break;
				}
			}
		}catch(Exception ex) {}
		if (this.farmType == null) {
			this.farmType = FarmType.getDefaultType();
		}
		this.locked = farmType.getDefaultLockStatus();
	}
}
