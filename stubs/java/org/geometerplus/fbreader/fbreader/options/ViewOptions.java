/*
 * Stand-in for the FBReader library's ViewOptions (the reader engine is not part of this
 * project): the name of the colour profile in use ("defaultLight" or "defaultDark").
 */
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ViewOptions {
	public final ZLStringOption ColorProfileName = new ZLStringOption("defaultLight");
}
