/*
 * Downloads an APK on the IntentService worker thread. onHandleIntent reads the URL and target
 * path from the intent extras and creates an ApkDownloader with installTask. Any exception there
 * is only printed. onDestroy stops a downloader if one was created.
 */
package com.talsaro.sporti.service;

import android.app.IntentService;
import android.content.Intent;

import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sporti.manager.ApkDownloader;

import java.io.File;

public class DownloadIntentService extends IntentService {

	private ApkDownloader downloader;
	private String downloadPath;

	public DownloadIntentService() {
		super("DownloadService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String downLoadUrl = intent.getStringExtra("EXTRA_DOWNLOAD_URL");
			downloadPath = intent.getStringExtra("EXTRA_FILE_PATH");
			downloader = new ApkDownloader();
			downloader.start(this, downLoadUrl, new File(downloadPath), installTask);
			downloader.pause();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads downloadPath when it runs, so it depends on onHandleIntent having stored the path
	 * first.
	 */
	public Runnable installTask = new Runnable() {

		@Override
		public void run() {
			// do install
			AndroidUtil.installApk(DownloadIntentService.this, new File(downloadPath));
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (downloader != null) {
			downloader.stop();
		}
	}
}
