/*
 * Stand-in for the FBReader library's MiscOptions (the reader engine is not part of this
 * project): the last text searched for.
 */
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class MiscOptions {
	public final ZLStringOption TextSearchPattern = new ZLStringOption("");
}
