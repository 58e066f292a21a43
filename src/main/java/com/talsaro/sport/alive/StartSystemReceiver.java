/*
 * Calls RejoiceService.sendAction with the receiver's context and code 0 on any broadcast. It logs
 * a tag first, and any Throwable is caught and printed so onReceive doesn't throw.
 */
package com.talsaro.sport.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talsaro.sport.sport.service.RejoiceService;

public class StartSystemReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.e("keep_alive","StartSystemReceiver");
			RejoiceService.sendAction(context,0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

}
