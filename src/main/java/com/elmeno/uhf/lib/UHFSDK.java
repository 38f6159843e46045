/*
 * Exposes the SDK's build version code and fixed version name.
 */
package com.elmeno.uhf.lib;

public class UHFSDK {
	public static class VERSION {
		public static final int VERSION_CODE = BuildConfig.VERSION_CODE;
		public static final String VERSION_NAME = "v13.1";
	}
}
