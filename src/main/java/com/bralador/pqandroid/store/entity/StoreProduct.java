package com.bralador.pqandroid.store.entity;

/**
 * An app of the store: its package (under LauncherDefine.APP_ROOT_PACKAGE_NAME) and version.
 */
public class StoreProduct {

	private String m_strPackageName;
	private String m_strVersion;

	public StoreProduct(String strPackageName, String strVersion) {
		m_strPackageName = strPackageName;
		m_strVersion = strVersion;
	}

	public String getPackageName() {
		return m_strPackageName;
	}

	public String getVersion() {
		return m_strVersion;
	}
}
