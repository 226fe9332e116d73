/*
 * The three tier constants, with no data or behavior.
 */
package com.zallador.sci.entities;

public enum Tier {
	 
	TRIAL, PAID, FREE_FOREVER;
	
}
