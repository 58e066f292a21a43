/*
 * Holds one memory snapshot: system memory info, the process's allocated total as text, and a
 * capture time, which buildMemoryInfoJson fills and serializes with Gson.
 */
package com.talsaro.sport.health.data;

import android.app.ActivityManager;

public class AppInfo {
	/**
	 * 系统内存信息
	 */
	private ActivityManager.MemoryInfo systemMemory;

	/**
	 * 进程当前分配的总内存
	 */
	@SuppressWarnings("unused")
	private String appMemory;

	/**
	 * 采集时间
	 */
	private long time;

	public void setSystemMemory(ActivityManager.MemoryInfo systemMemory) {
		this.systemMemory = systemMemory;
	}

	public void setAppMemory(String appMemory) {
		this.appMemory = appMemory;
	}

	@Override
	public String toString() {
		return "AppInfo [systemMemory=" + systemMemory + ", appMemory="
				+ appMemory + ", time=" + time + "]";
	}

	/**
	 * buildMemoryInfoJson passes whole seconds here, not milliseconds.
	 */
	public void setTime(long time) {
		this.time = time;
	}
}
