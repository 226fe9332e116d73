/*
 * Channel constants; isValidChannel returns true only for an exact, case-sensitive constant name,
 * false for null or unknown names.
 */
package com.zallador.sci.entities;

public enum ChannelName {
	SAG_CLOUD, SAG_MARKETPLACE, AWS_MARKETPLACE, AZURE_SHOP, MIGRATE;

	public static boolean isValidChannel(String name) {
		try {
			valueOf(ChannelName.class, name);
		}catch(Exception ex) {
			return false;
		}
		return true;
	}
	
}
