package com.garvazo.qtim;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.message.service.GetMsgService;

import java.io.File;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.ChatServer;

/**
 * The host's part that Android plays for the app and Robolectric does not: the chat server
 * stand-in, GetMsgService bound and started for QTIMApplication, and a wait that lets the main
 * looper run while the server answers.
 */
public class AppHost {

	public static GetMsgService service;

	/** Starts the chat server stand-in on 127.0.0.1:8088 once for this JVM. */
	public static void startServer() throws Exception {
		try {
			new ChatServer(8088, new File("stubs/company.txt"));
		} catch (BindException e) {
			// already serving this JVM
		}
	}

	/** Creates the application with GetMsgService bound and started, and waits for the connection. */
	public static QTIMApplication startApp() throws Exception {
		startServer();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garvazo.qtim/" + R.raw.classic),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = new GetMsgService();
		Method bind = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindService",
				ComponentName.class, IBinder.class);
		bind.setAccessible(true);
		bind.invoke(shadowOf(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
				new ComponentName("com.garvazo.qtim", GetMsgService.class.getName()), service.onBind(null));
		final QTIMApplication app = (QTIMApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, GetMsgService.class);
		ServiceController.of(service, intent).create().startCommand(0, 1);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return app.isClientStart() && app.getMsgService() != null;
			}
		});
		return app;
	}

	/** Ends the app's connection, as the process going away would. */
	public static void stopApp() {
		Application app = RuntimeEnvironment.getApplication();
		if (app instanceof QTIMApplication && ((QTIMApplication) app).isClientStart()) {
			((QTIMApplication) app).getClient().getClientInputThread().setStart(false);
			((QTIMApplication) app).getClient().getClientOutputThread().setStart(false);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run for a while, for what should not happen. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

}
