/*
 * Lists farm tiers, each naming the tier it downsizes to and whether it starts locked. Downsize
 * chains end at null, for example Premium to Paid, Prospect, then Trial. Only Paid, Premium and
 * Dedicated start locked.
 */
package com.zallador.sci.idm.farms.model;

public enum FarmType {
	
	Trial(null, false),
	Prospect(Trial, false),
	Sandbox(Trial, false),
	Internal(Sandbox, false),
	Partner(Trial, false),
	Paid(Prospect, true),
	Premium(Paid, true),
	Dedicated(null, true),
	Freemium (Trial, false);
	
	
	private FarmType downSize;
	private boolean locked;
	
	public static FarmType getDefaultType() {
		return FarmType.Prospect;
	}
	
	public boolean getDefaultLockStatus() {
		return locked;
	}
	
	FarmType(FarmType farmType, boolean locked) {
		this.downSize = farmType;
		this.locked = locked;
	}
	
	public FarmType getDownSize() {
		return this.downSize;
	}
	
}
