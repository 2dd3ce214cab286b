/*
 * Stand-in for the third-party live player SDK's settings (package renamed in this project).
 * Only the switch to the vendor's test environment, which the app never turns on in a release.
 */
package com.belroria;

public class EplayerSetting {

	public static boolean test;

	public static void useTest() {
		test = true;
	}
}
