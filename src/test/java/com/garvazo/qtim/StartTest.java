package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garvazo.qtim.application.QTIMApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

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
}
