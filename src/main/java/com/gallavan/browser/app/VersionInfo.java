/*
 * Formats four version constants into strings: getVersion gives "Build 1.4.0.140512" and
 * getShortVersion gives "1.4.0".
 */
package com.gallavan.browser.app;

public class VersionInfo {
	
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 4;
	public static final int MINI_VERSION = 0;
	public static final int BUILD_NUMBER = 140512;

	public static String getVersion() {
		return String.format("Build %d.%d.%d.%d", MAJOR_VERSION, MINOR_VERSION, MINI_VERSION, BUILD_NUMBER);
	}
	
	public static String getShortVersion() {
		return String.format("%d.%d.%d", MAJOR_VERSION, MINOR_VERSION, MINI_VERSION);
	}
}
