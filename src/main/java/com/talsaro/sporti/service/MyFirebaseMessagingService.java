/*
 * On every incoming push message, starts the app's background service through ServiceLauncher and
 * reports event 150. The third reporter argument is 2 when the message and its a() value are both
 * non-null. It is 1 otherwise, including for a null message.
 */
package com.talsaro.sporti.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		ServiceLauncher.startRejoiceService(AppContext.getContext());
		if (remoteMessage != null && remoteMessage.a() != null) {
			EventReporter.reportEvent(150, 1, 2, null);

		} else{
			EventReporter.reportEvent(150, 1, 1, null);

		}
	}
}
