/*
 * Deprecated set of two hosting constants with no behavior.
 */
package com.zallador.sci.entities;

@Deprecated
public enum Hostings {
	EUROPE_IRELAND, US_ARIZONA;
}
