package com.evvorix.bankguide.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push message broadcast and hands it, with a wake lock held, to GcmIntentService,
 * which releases the lock through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName component = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(component));
		setResultCode(Activity.RESULT_OK);
	}
}
