package com.bralador.pqandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqcore.state.StateManager;

/**
 * The manifest's application. It hands its context to ContextApplication and keeps
 * ContextApplication's activity in front from the activity callbacks.
 */
public class LauncherApplication extends Application implements Application.ActivityLifecycleCallbacks {

	private static LauncherApplication s_objInstance = null;

	private Context m_objContext = null;
	private EnvironmentInfo m_objServiceEnvironmentInfo = null;
	private StateManager m_objStateManager = null;

	public static LauncherApplication getInstance() {
		return s_objInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		s_objInstance = this;
		m_objContext = this;
		ContextApplication.getInstance().setApplicationContext(this);
		registerActivityLifecycleCallbacks(this);
	}

	/** A service started without the launcher hands its context here. */
	public void setApplicationContext(Context objContext) {
		m_objContext = objContext;
	}

	@Override
	public Context getApplicationContext() {
		return m_objContext != null ? m_objContext : super.getApplicationContext();
	}

	/** The settings a background service runs with (no activity has loaded them). */
	public void setServiceEnvironmentInfo(EnvironmentInfo objEnvironmentInfo) {
		m_objServiceEnvironmentInfo = objEnvironmentInfo;
	}

	/** The login's data source state; set by the login, null until a user has logged in. */
	public void setStateManager(StateManager objStateManager) {
		m_objStateManager = objStateManager;
	}

	public StateManager getStateManager() {
		return m_objStateManager;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		ContextApplication.getInstance().setActivityContext(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		ContextApplication.getInstance().setActivityContext(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (ContextApplication.getInstance().getActivityContext() == activity)
			ContextApplication.getInstance().setActivityContext(null);
	}
}
