/*
 * Answers whether the app's language is Korean, Japanese or English by reading the language code
 * of a remembered context's locale, or the default locale when no context was given.
 */
package com.bralador.pqandroid.environment;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app shows: that of the given context's configuration, else the default locale.
 */
public class LocaleManager {

	private static LocaleManager s_objInstance = null;

	private Context m_objContext = null;

	public static synchronized LocaleManager getInstance() {
		if (s_objInstance == null)
			s_objInstance = new LocaleManager();
		return s_objInstance;
	}

	/**
	 * Each call replaces the context held by the single shared instance, so every later caller
	 * reads that context's language.
	 */
	public static synchronized LocaleManager getInstance(Context objContext) {
		getInstance().m_objContext = objContext;
		return s_objInstance;
	}

	private String getLanguage() {
		Locale objLocale = m_objContext != null
				? m_objContext.getResources().getConfiguration().locale
				: Locale.getDefault();
		return objLocale.getLanguage();
	}

	public boolean isKorean() {
		return "ko".equals(getLanguage());
	}

	public boolean isJapaness() {
		return "ja".equals(getLanguage());
	}

	public boolean isEnglish() {
		return "en".equals(getLanguage());
	}
}
