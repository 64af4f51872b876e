package com.bralador.pqbos.topatom.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralador.pqandroid.application.ContextApplication;

/**
 * String values of one SharedPreferences file of the application.
 */
public class SharedPreferencesHelper {

	private SharedPreferences m_objPreferences;

	public SharedPreferencesHelper(String strName) {
		m_objPreferences = ContextApplication.getInstance().getApplicationContext().getSharedPreferences(strName, Context.MODE_PRIVATE);
	}

	/** "" when the key is absent. */
	public String getMySharedPreferences(String strKey) {
		return m_objPreferences.getString(strKey, "");
	}
}
