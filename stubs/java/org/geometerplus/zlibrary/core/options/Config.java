/*
 * Stand-in for the FBReader library's Config (the reader engine is not part of this project). The
 * real one loads option values from a database in the background; here the options keep their
 * values in memory, so the config is ready at once and runOnStart runs its task right away.
 */
package org.geometerplus.zlibrary.core.options;

public class Config {
	private static Config ourInstance;

	public static synchronized Config Instance() {
		if (ourInstance == null) {
			ourInstance = new Config();
		}
		return ourInstance;
	}

	public void runOnStart(Runnable runnable) {
		runnable.run();
	}

	public void requestAllValuesForGroup(String group) {
		// nothing to load: the values are in memory
	}
}
