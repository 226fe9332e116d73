/*
 * Fixed regions, each with a lowercase name and a display description.
 */
package com.zallador.sci.entities;

public enum Regions {

	EU_CENTRAL_1("eu-central-1", "Europe (Frankfurt)"), US_WEST_2("us-west-2", "United States (Oregon)"), NOT_APPLICABLE("not_applicable", "Not applicable for on premise environment");

	private String name;
	private String description;

	Regions(String n, String desc) {
		this.name = n;
		this.description = desc;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return description;
	}

	public static Regions getDefault() {
		// Used when no region is given.
		return US_WEST_2;
	}

	/**
	 * Case-insensitive, so "EU-Central-1" finds EU_CENTRAL_1; null throws NullPointerException, an
	 * unknown name throws IllegalArgumentException.
	 */
	public static Regions getRegionByName(String n) {
		for (Regions region : Regions.values()) {
			if (region.getName().toLowerCase().equals(n.toLowerCase())) {
				return region;
			}
		}
		throw new IllegalArgumentException("invalid region name");
	}
}
