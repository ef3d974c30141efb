/*
 * Stand-in for the FBReader library's ZLIntegerRangeOption: a value kept in memory.
 */
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerRangeOption {
	private volatile int myValue;

	public ZLIntegerRangeOption(int defaultValue) {
		myValue = defaultValue;
	}

	public int getValue() {
		return myValue;
	}
}
