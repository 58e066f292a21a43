/*
 * Static helpers that turn raw run numbers into display text: pace from distance and seconds or
 * from speed, durations as clock strings, and speed in km/h with one decimal. It also applies
 * fonts to text views and builds a Gson dump of memory usage through AppInfo.
 */
package com.talsaro.sport.health.data;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talsaro.sport.health.util.FontManager;
import com.talsaro.sport.health.util.RoundingDecimalFormat;

import java.text.DecimalFormat;

public class RunFormatUtils {

	public static String TAG = "com.talsaro.sport.health.c.d.j";
	 static DecimalFormat DECIMAL_FORMAT = new RoundingDecimalFormat("#0.0");

	/***
	 * 需要两个参数一个距离一个时间差，时间差单位为秒。
	 *
	 * @param distance
	 * @param timeDelta
	 * @return
	 */
	public static String formatPace(int distance, long timeDelta) {
		// Pace is seconds per kilometre: 5000 m in 1500 s gives 1500/5000*1000 = 300, printed
		// 5'00''. It is capped at 3600 (60'00''), and a zero distance or time gives 0'00''.
		float _distance = distance;
		float _timeDelta = timeDelta;
		if (0 != _timeDelta && 0 != _distance) {
			float pace = _timeDelta / _distance * 1000;
			if (pace > 3600) {
				pace = 3600;
			}
			int min_pace = (int) (pace / 60);
			int sec_pace = (int) (pace % 60);
			return String.format("%1$d\'%2$02d\'\'", min_pace, sec_pace);
		} else {
			return "0\'00\'\'";
		}
	}

	public static String formatPaceFromSpeed(float speed) {
		if (0 != speed) {
			// Speed is read as metres per second: 4 m/s gives 250 s per km, printed 4'10''. Zero
			// speed returns the bare string 0.
			float pace = 1000 / speed;
			int min_pace = (int) (pace / 60);
			int sec_pace = (int) (pace % 60);
			return String.format("%1$d\'%2$02d\'\'", min_pace, sec_pace);
		} else
			return "0";
	}

	public static String formatDuration(int duration) {
		// From one hour up prints H:MM:SS (3725 gives 1:02:05); below that MM:SS (125 gives
		// 02:05).
		if (duration >= 3600) {
			int hour = duration / 3600;
			int min = (duration % 3600) / 60;
			int sec = (duration % 60);
			return String.format("%1$d:%2$02d:%3$02d", hour, min, sec);
		} else {
			int min = duration / 60;
			int sec = duration % 60;
			return String.format("%1$02d:%2$02d", min, sec);
		}
	}

	public static String formatSpeed(int distance, int timeDelta) {
		float _distance = distance;
		float _timeDelta = timeDelta;
		// Metres per second times 3.6 gives km/h: 5000 m in 1500 s is 3.333 m/s, printed 12.0.
		float speed = _distance / _timeDelta * 3600 / 1000f;
		RoundingDecimalFormat format = new RoundingDecimalFormat("#0.0");
		return format.format(speed);
	}

	public static void applyMediumTypeface(Context context, TextView targetView) {
		if (targetView != null)
			targetView.setTypeface(FontManager.getInstance(context).getTradeGothic());
	}

    public static void applyRegularTypeface(Context context, TextView targetView) {
        if (targetView != null)
            targetView.setTypeface(FontManager.getInstance(context).getDinBoldItalic());
    }

	/**
	 * 构建内存信息的json字符串
	 *
	 * @param context
	 * @return
	 */
	public static String buildMemoryInfoJson(Context context) {
		ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		systemService.getMemoryInfo(info);
		long totalMemory = Runtime.getRuntime().totalMemory();    // 当前分配的总内存
		AppInfo appInfo = new AppInfo();
		appInfo.setSystemMemory(info);
		appInfo.setAppMemory(totalMemory + "");
		// The capture time is stored in whole seconds.
		appInfo.setTime(System.currentTimeMillis() / 1000);
		Gson gson = new Gson();
		String json = gson.toJson(appInfo);
		return json;
	}
}
