/*
 * Two tests that start the app through AppHost, which tearDown stops again after each test. The
 * first checks that the client has started and that the login form comes prefilled. The second
 * cuts every network before the login screen is built and expects a dialog and no service start.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.garvazo.qtim.application.QTIMApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {

	@After
	public void tearDown() {
		AppHost.stopApp();
	}

	@Test
	public void appStartsConnectedAndShowsThePrefilledLoginForm() throws Exception {
		QTIMApplication app = AppHost.startApp();
		assertTrue(app.isClientStart());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("test12", ((EditText) login.findViewById(R.id.dropdown)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void withoutANetworkTheLoginScreenSaysSo() throws Exception {
		QTIMApplication app = AppHost.startApp();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Must happen before the login screen is built, since the dialog is expected as soon
			// as setup completes.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		// Clears starts made while the app started, so the null check at the end sees only
		// services the login screen started.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(LoginActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("亲！您的网络连接未打开哦", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
