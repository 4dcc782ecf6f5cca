/*
 * Starts CallSmsSafeService on each broadcast it receives, unless ServiceStatusUtil finds a
 * running service whose class name equals the literal given here.
 */
package com.garvazo.qtim.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 外拨电话时启动服务
 */
public class OutCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("发现外拨电话");
		if (!ServiceStatusUtil.isServiceRunning(context,
				"com.garvazo.qtim.call.CallSmsSafeService")) {
			context.startService(new Intent(context,
					CallSmsSafeService.class));
		}

	}

}
