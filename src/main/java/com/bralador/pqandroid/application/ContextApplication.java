package com.bralador.pqandroid.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * The contexts that code without one of its own uses: the application's, and the activity in
 * front, which LauncherApplication keeps up to date from its activity callbacks.
 */
public class ContextApplication {

	private static ContextApplication s_objInstance = null;

	private Context m_objApplicationContext = null;
	private Activity m_objActivity = null;

	private ContextApplication() {
	}

	public static synchronized ContextApplication getInstance() {
		if (s_objInstance == null)
			s_objInstance = new ContextApplication();
		return s_objInstance;
	}

	public void setApplicationContext(Context objContext) {
		m_objApplicationContext = objContext;
	}

	public Context getApplicationContext() {
		return m_objApplicationContext;
	}

	public Resources getResources() {
		return m_objApplicationContext.getResources();
	}

	/** The activity in front, or null when none is. */
	public Context getActivityContext() {
		return m_objActivity;
	}

	public void setActivityContext(Activity objActivity) {
		m_objActivity = objActivity;
	}
}
