/*
 * Test helpers that run the app under Robolectric against a local chat server on port 8088.
 * startApp must run first: it binds and starts GetMsgService by hand and waits for the client
 * connection. login, waitForContacts and the message helpers build on the static state it leaves.
 * Every wait goes through waitFor, which alternates running the main looper with real sleeps so
 * that replies from the socket threads can be delivered. stopApp ends the connection threads.
 */
package com.garvazo.qtim;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.message.MessageListener;
import com.garvazo.qtim.message.service.GetMsgService;
import com.garvazo.qtim.util.Encode;
import com.garvazo.qtim.util.XMLUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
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

	/**
	 * Set by startApp and read by later helpers; it keeps the previous test's service until
	 * startApp runs again.
	 */
	public static GetMsgService service;

	/** The main tabs that login opened last. */
	public static ActivityController<MainActivity> mainController;

	/** Starts the chat server stand-in on 127.0.0.1:8088 once for this JVM. */
	public static void startServer() throws Exception {
		try {
			// The instance is not kept; a second call's BindException is how it knows the port is
			// already taken.
			new ChatServer(8088, new File("stubs/company.txt"));
		} catch (BindException e) {
			// already serving this JVM
		}
	}

	/** Creates the application with GetMsgService bound and started, and waits for the connection. */
	public static QTIMApplication startApp() throws Exception {
		startServer();
		// Registers media info for the notification sound's resource (1000 ms long, no prepare
		// delay), because ShadowMediaPlayer rejects data sources it has no info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garvazo.qtim/" + R.raw.classic),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = new GetMsgService();
		// This method is not public, hence the reflection; it makes bindService for GetMsgService
		// connect to this service's binder.
		Method bind = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindService",
				ComponentName.class, IBinder.class);
		bind.setAccessible(true);
		bind.invoke(shadowOf(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
				new ComponentName("com.garvazo.qtim", GetMsgService.class.getName()), service.onBind(null));
		final QTIMApplication app = (QTIMApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, GetMsgService.class);
		// Creates the service and delivers one start command (flags 0, start id 1); the wait then
		// polls until the app reports a started client and holds the service.
		ServiceController.of(service, intent).create().startCommand(0, 1);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return app.isClientStart() && app.getMsgService() != null;
			}
		});
		return app;
	}

	/** Logs in through the login screen and opens the main tabs it starts. */
	public static MainActivity login(final QTIMApplication app, String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.dropdown)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// Login ends by starting an activity, so the wait polls for that start to be recorded.
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity consumes the recorded intent, so a later next() sees only starts
		// made after this one.
		mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		return mainController.get();
	}

	/** Waits until the contacts tab has loaded and saved the company's departments and users. */
	public static void waitForContacts(final Application app) throws Exception {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// A missing key reads as true, so the wait ends only once is_firsttime has been
				// written as false.
				return !app.getSharedPreferences("first_login", 0).getBoolean("is_firsttime", true);
			}
		});
	}

	/** The activity that the app asked to start last, created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails at once when the last started activity is of another class, instead of building
		// the wrong screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Another user's connection through the app's own Client; what the server sends it is collected. */
	public static Client otherUser(String name, final List<String> received) throws Exception {
		Client client = new Client("im-server.example", 8088);
		assertTrue(client.start());
		// The listener is set before login is sent, because ClientInputThread drops frames that
		// arrive with no listener; it runs on the reader thread, hence the lock.
		client.getClientInputThread().setMessageListener(new MessageListener() {
			public void Message(String msg) {
				synchronized (received) {
					received.add(msg);
				}
			}
		});
		client.getClientOutputThread().setMsg(XMLUtils.createLoginRequestXML(name, Encode.getEncode("MD5", "123456")));
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return has(received, "<cmd>login</cmd>");
			}
		});
		return client;
	}

	/** Whether one of the messages holds the text. */
	public static boolean has(List<String> messages, String text) {
		// Locks the list because reader threads add to it while the test thread reads it.
		synchronized (messages) {
			for (String msg : messages) {
				if (msg.contains(text)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Collects every message the app broadcasts from the server. */
	public static List<String> listen() {
		final List<String> received = new ArrayList<String>();
		// Broadcasts are delivered only while the main looper runs, so call waitFor or settle
		// before checking the list.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getStringExtra("message") != null) {
					synchronized (received) {
						received.add(intent.getStringExtra("message"));
					}
				}
			}
		}, new IntentFilter("com.garvazo.message"));
		return received;
	}

	/** A tap on the list's row. */
	public static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** A long press on the list's row. */
	public static void longPressItem(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
				list.getItemIdAtPosition(position));
	}

	private static View row(AdapterView<?> list, int position) {
		// getChildAt counts from the first visible row, so position 10 with row 8 at the top is
		// child 2. Rows off screen or not yet laid out come back null, and the adapter then builds
		// a detached view.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** Picks the item of the dialog or menu shown last by its text. */
	public static void choose(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			Object item = items.getItemAtPosition(i);
			// MenuItems are compared by title, and any other item by String.valueOf.
			if (text.equals(item instanceof MenuItem ? ((MenuItem) item).getTitle().toString() : String.valueOf(item))) {
				items.performItemClick(row(items, i), i, items.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Ends the app's connection, as the process going away would. */
	public static void stopApp() {
		Application app = RuntimeEnvironment.getApplication();
		// Only a started client is stopped: closing the reader's socket and interrupting the
		// writer ends both threads, so none keeps reading after the test.
		if (app instanceof QTIMApplication && ((QTIMApplication) app).isClientStart()) {
			((QTIMApplication) app).getClient().getClientInputThread().setStart(false);
			((QTIMApplication) app).getClient().getClientOutputThread().setStart(false);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Uses a wall-clock deadline because the server and client threads run in real time,
		// whatever the looper does.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round advances the main looper by 20 ms to run posted work, then sleeps 20 ms
			// of real time for the socket threads. The condition is checked in between, so it can
			// pass in the first round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
		// Runs 15 rounds of 20 ms looper time plus a 20 ms sleep, about 300 ms of each, with no
		// early stop, so a test can then assert that nothing arrived.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

}
