/*
 * Exercises login: a good account reaches MainActivity on four tabs, sets the session and saves
 * the credentials, while an empty field or wrong password leaves the user on LoginActivity with a
 * toast. Each test gets a fresh app from AppHost.startApp and stops it afterwards.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.Constants;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class LoginTest {

	private QTIMApplication app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.startApp();
	}

	@After
	public void tearDown() {
		AppHost.stopApp();
	}

	@Test
	public void goodAccountOpensTheFourTabsOnContacts() throws Exception {
		MainActivity main = AppHost.login(app, "test12", "123456");
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		// Login lands on tab 1, the contacts page; tab 0 holds conversations and tab 3
		// announcements.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof ContactsActivity);
		// The session id is the user's id as a string, 101 for test12.
		assertEquals("101", app.getSessionID());
		assertEquals("张三", app.getLoginUser().getName());
		// Both name and password are written to the Constants.SHAREPREFERENCEFILE preferences
		// under "name" and "password".
		SharedPreferences saved = app.getSharedPreferences(Constants.SHAREPREFERENCEFILE, Context.MODE_PRIVATE);
		assertEquals("test12", saved.getString("name", null));
		assertEquals("123456", saved.getString("password", null));
	}

	@Test
	public void conversationAndAnnouncementTabsOpen() throws Exception {
		MainActivity main = AppHost.login(app, "test12", "123456");
		main.getTabHost().setCurrentTab(0);
		ConversationActivity conversations = (ConversationActivity) main.getCurrentActivity();
		ImageView state = (ImageView) conversations.findViewById(R.id.status_icon);
		// Right after login the conversation tab's status icon must come from the online drawable.
		assertEquals(R.drawable.onlinestatus_online, shadowOf(state.getDrawable()).getCreatedFromResId());
		main.getTabHost().setCurrentTab(3);
		assertTrue(main.getCurrentActivity() instanceof GongGaoActivity);
	}

	@Test
	public void emptyNameOrPasswordOnlyToasts() throws Exception {
		// Built directly rather than through AppHost.login, so the fields start as the screen
		// itself fills them.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.dropdown)).setText("");
		// With the name empty only the name toast shows; the password is checked only once a name
		// is present.
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.dropdown)).setText("test12");
		((EditText) login.findViewById(R.id.password)).setText("");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Lets pending work run before asserting that no activity was started.
		AppHost.settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordToastsTheServersReason() throws Exception {
		// Only the password is set; the name field keeps its initial content, which must be a
		// known account for the server to answer 密码错误.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.password)).setText("654321");
		login.findViewById(R.id.login).performClick();
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(app).getNextStartedActivity());
		// The login screen stays open after the refusal.
		assertTrue(!login.isFinishing());
	}
}
