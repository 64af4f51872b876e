package com.bralador.pqandroid.define;

/**
 * The package and project that the running model belongs to.
 */
public class ApplicationInfo {

	private static String s_strPackageName = "";
	private static String s_strProjectName = "";

	public static void setPackageName(String strPackageName) {
		s_strPackageName = strPackageName;
	}

	public static void setProjectName(String strProjectName) {
		s_strProjectName = strProjectName;
	}
}
