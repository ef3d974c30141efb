/*
 * Stand-in for the FBReader library's ZLViewWidget: the on-screen widget that shows the view.
 */
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
	void repaint();
}
