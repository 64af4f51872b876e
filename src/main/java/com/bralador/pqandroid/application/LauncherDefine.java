package com.bralador.pqandroid.application;

/**
 * Launcher-wide constants and the launcher switches that the settings turn on or off.
 */
public class LauncherDefine {

	/** The package that store apps are installed under; store.properties keys are <root><package>. */
	public static final String APP_ROOT_PACKAGE_NAME = "com.bralador.";

	/** The product code written into a licence that names none. */
	public static final String PRODUCT_CODE = "PQANDROID";

	/** show.endlogo */
	public static boolean isShowEndLogo = false;

	/** show.market */
	public static boolean isEnableShortcut = false;

	/** enablestore (default true) */
	public static boolean isEnableGoogleStore = true;
}
