/*
 * Stand-in for the FBReader library's DeviceType (the reader engine is not part of this project):
 * every device here is a generic one.
 */
package org.geometerplus.android.util;

public enum DeviceType {
	GENERIC,
	KINDLE_FIRE_1ST_GENERATION;

	public static DeviceType Instance() {
		return GENERIC;
	}

	public boolean hasStandardSearchDialog() {
		return this != KINDLE_FIRE_1ST_GENERATION;
	}
}
