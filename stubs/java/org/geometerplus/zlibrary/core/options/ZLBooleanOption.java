/*
 * Stand-in for the FBReader library's ZLBooleanOption: a value kept in memory.
 */
package org.geometerplus.zlibrary.core.options;

public class ZLBooleanOption {
	private volatile boolean myValue;

	public ZLBooleanOption(boolean defaultValue) {
		myValue = defaultValue;
	}

	public boolean getValue() {
		return myValue;
	}

	public void saveSpecialValue() {
		// the value lives in memory only
	}
}
