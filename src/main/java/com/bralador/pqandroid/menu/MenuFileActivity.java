package com.bralador.pqandroid.menu;

import android.app.Activity;

/**
 * The project file menu. s_bInit tells whether it has set the app up; while it has not, the
 * service notification relaunches the app's launcher activity.
 */
public class MenuFileActivity extends Activity {

	public static boolean s_bInit = false;
}
