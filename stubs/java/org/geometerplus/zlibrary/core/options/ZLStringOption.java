/*
 * Stand-in for the FBReader library's ZLStringOption: a value kept in memory.
 */
package org.geometerplus.zlibrary.core.options;

public class ZLStringOption {
	private volatile String myValue;

	public ZLStringOption(String defaultValue) {
		myValue = defaultValue;
	}

	public String getValue() {
		return myValue;
	}

	public void setValue(String value) {
		myValue = value;
	}

	public void saveSpecialValue() {
		// the value lives in memory only
	}
}
