/*
 * Web detail screen launched with its URL under "open_url". When it is handed a new intent instead
 * of being recreated, it asks its tab group to reload if needed.
 */
package com.talsaro.sporti.web;

import android.content.Context;
import android.content.Intent;

public class SingleTaskWebActivity extends WebActivityDetail_ {
	public static void launch(Context context, String url) {
		Intent intent = new Intent(context, SingleTaskWebActivity.class);
		intent.putExtra("open_url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (webTabGroup != null) {
			webTabGroup.reloadIfNeeded();
		}
	}
}
