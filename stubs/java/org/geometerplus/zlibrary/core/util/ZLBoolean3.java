/*
 * Stand-in for the FBReader library's ZLBoolean3: a three-valued "checked" state of an action.
 */
package org.geometerplus.zlibrary.core.util;

public enum ZLBoolean3 {
	B3_FALSE,
	B3_TRUE,
	B3_UNDEFINED
}
