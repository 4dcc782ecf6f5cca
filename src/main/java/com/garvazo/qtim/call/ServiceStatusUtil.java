/*
 * Reports whether a service with the given fully qualified class name appears, by exact string
 * match, among at most 50 running services returned by ActivityManager; one beyond those 50 reads
 * as not running.
 */
package com.garvazo.qtim.call;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

/**
 * 服务是否启动工具类
 */
public class ServiceStatusUtil {

	public static boolean isServiceRunning(Context context, String serviceClassName) {
		//取得Android的系统级服务activityManager对系统级的进程进行管理
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> infos = am.getRunningServices(50);
		boolean isRunning = false;
		// 得到所有正在运行的服务管理者
		for (RunningServiceInfo info : infos) {
			// 得到服务的类名
			String currentServiceClassName = info.service.getClassName();
			
			if (serviceClassName.equals(currentServiceClassName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
