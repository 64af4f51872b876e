package com.bralador.pqandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on a notification of the app; EVENT "서비스" (the running service) brings the app
 * to the front.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("서비스".equals(intent.getStringExtra("EVENT"))) {
			Intent objIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (objIntent != null) {
				objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(objIntent);
			}
		}
	}
}
