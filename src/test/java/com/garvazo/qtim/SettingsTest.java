/*
 * Robolectric tests of the settings screens reached from the third main tab. Each test logs in as
 * test12 through AppHost, and tearDown stops the app after every test. When a test has created a
 * second client, tearDown also turns off that client's input thread. The small helpers read a
 * view's text, the resource id its drawable was loaded from, or a checkbox's state, all by view
 * id. reopen builds a fresh copy of an activity so a test can check what the screen shows again
 * when it is created.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.util.XMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class SettingsTest {

	// Set by login() and read by the tests for the logged-in user's state and for the shared
	// preferences file.
	private QTIMApplication app;
	// Only accountStateIsSetStoredSentAndShown assigns this, so in every other test it stays null.
	private Client follower;

	@After
	public void tearDown() {
		AppHost.stopApp();
		if (follower != null) {
			// Skipped when no second client was made.
			follower.getClientInputThread().setStart(false);
		}
	}

	private MainActivity login() throws Exception {
		app = AppHost.startApp();
		return AppHost.login(app, "test12", "123456");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int id) {
		// getCreatedFromResId gives the drawable's source resource, so the result compares
		// directly with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static <T extends Activity> T reopen(T activity) {
		// The new instance goes through the full setup lifecycle with the same intent. What it
		// shows therefore comes from what the activity reads at creation, not from the old
		// instance's fields.
		return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup().get();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void functionTabShowsNickAndStateAndItsRowsOpenTheirScreens() throws Exception {
		MainActivity main = login();
		// Taken before the tab switch, so that after logout the first tab's activity can be
		// checked for finishing.
		Activity contacts = main.getCurrentActivity();
		// Tab index 2 is the third tab, and the cast on the next line requires it to hold
		// FunctionActivity.
		main.getTabHost().setCurrentTab(2);
		FunctionActivity function = (FunctionActivity) main.getCurrentActivity();
		assertEquals("张三", text(function, R.id.nick));
		assertEquals("在线", text(function, R.id.status));
		assertEquals(R.drawable.onlinestatus_online, icon(function, R.id.statusIcon));
		// Each row click is followed by AppHost.next with the screen class that row is expected to
		// start.
		function.findViewById(R.id.accountSetting).performClick();
		AppHost.next(AccountSettingActivity.class);
		function.findViewById(R.id.notifypushsetting).performClick();
		AppHost.next(NotifyPushSettingActivity.class);
		function.findViewById(R.id.sound_and_vibrate).performClick();
		AppHost.next(SoundAndVibrateActivity.class);
		function.findViewById(R.id.about).performClick();
		AboutActivity about = AppHost.next(AboutActivity.class);
		assertEquals("关于", text(about, R.id.ivTitleName));
		function.findViewById(R.id.my_profile).performClick();
		AppHost.next(PersonProfileActivity.class);

		function.findViewById(R.id.logoutBtn).performClick();
		// Lets pending work run before the checks. Logout must finish the function tab, the
		// contacts tab and the About screen opened earlier, and then start LoginActivity.
		AppHost.settle();
		assertTrue(function.isFinishing());
		assertTrue(contacts.isFinishing());
		assertTrue(about.isFinishing());
		AppHost.next(LoginActivity.class);
	}

	@Test
	public void accountStateIsSetStoredSentAndShown() throws Exception {
		MainActivity main = login();
		final List<String> received = new ArrayList<String>();
		// A second user, wangwu, whose incoming messages collect in received.
		follower = AppHost.otherUser("wangwu", received);
		// Asks, as user 103, to track id 101, which is the id the login service returns for test12
		// in WebserviceTest.
		follower.getClientOutputThread().setMsg(
				XMLUtils.createContactsConcernRequestXML("103", new ArrayList<Integer>(Arrays.asList(101))));
		// Waits for addTracked before any state change, so the status messages awaited later come
		// after tracking is in place.
		waitFor(received, "<cmd>addTracked</cmd>");
		main.getTabHost().setCurrentTab(2);
		main.getCurrentActivity().findViewById(R.id.accountSetting).performClick();
		AccountSettingActivity account = AppHost.next(AccountSettingActivity.class);
		View autoReply = account.findViewById(R.id.autoReply);
		assertEquals(View.GONE, autoReply.getVisibility());

		// Choosing away moves the check mark and shows the auto-reply row. It also sets the
		// in-memory state to 302 while storing 3 under userState, so the two values use different
		// numbers.
		account.findViewById(R.id.away).performClick();
		assertEquals(View.VISIBLE, account.findViewById(R.id.awayCheck).getVisibility());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.onlineCheck).getVisibility());
		assertEquals(View.VISIBLE, autoReply.getVisibility());
		assertEquals(302, app.getLoginUser().getState());
		assertEquals(3, app.getSharedPreferences(Constants.SHAREPREFERENCEFILE, Context.MODE_PRIVATE).getInt("userState", 0));
		waitFor(received, "<userID>101</userID><status>0</status>");

		// Switching tabs confirms that the first tab's status icon and the third tab's status text
		// both follow the new state.
		main.getTabHost().setCurrentTab(0);
		assertEquals(R.drawable.onlinestatus_leave, icon(main.getCurrentActivity(), R.id.status_icon));
		main.getTabHost().setCurrentTab(2);
		assertEquals("离开", text(main.getCurrentActivity(), R.id.status));

		// Invisible hides the auto-reply row with GONE, not INVISIBLE, and stores 2.
		account.findViewById(R.id.invisible).performClick();
		assertEquals(View.VISIBLE, account.findViewById(R.id.invisibleCheck).getVisibility());
		assertEquals(View.GONE, autoReply.getVisibility());
		assertEquals(303, app.getLoginUser().getState());
		assertEquals(2, app.getSharedPreferences(Constants.SHAREPREFERENCEFILE, Context.MODE_PRIVATE).getInt("userState", 0));

		// Cleared so that the wait for status 1 can only be met by a message sent after the online
		// click.
		received.clear();
		account.findViewById(R.id.online).performClick();
		assertEquals(301, app.getLoginUser().getState());
		waitFor(received, "<userID>101</userID><status>1</status>");
	}

	// Blocks through AppHost.waitFor until AppHost.has finds text in the list the second client
	// fills.
	private static void waitFor(final List<String> received, final String text) throws Exception {
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return AppHost.has(received, text);
			}
		});
	}

	@Test
	public void autoReplyTextIsEditedAndKept() throws Exception {
		login();
		// Built directly rather than through the tabs. The controller is kept so the screen can be
		// restarted later to show the saved reply.
		ActivityController<AccountSettingActivity> account = Robolectric.buildActivity(AccountSettingActivity.class).setup();
		account.get().findViewById(R.id.away).performClick();
		account.get().findViewById(R.id.autoReply).performClick();
		// Paused and stopped as if covered by the next screen. Resuming it later makes it show the
		// text edited meanwhile.
		account.pause().stop();
		// Built from the intent the account screen queued on the application, so it receives
		// whatever extras that click sent.
		ActivityController<AutoReplySettingActivity> shown = Robolectric.buildActivity(AutoReplySettingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		AutoReplySettingActivity setting = shown.get();
		CheckBox on = (CheckBox) setting.findViewById(R.id.autoReply);
		on.setChecked(true);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.autoReplyMsg).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.awayIntro).getVisibility());
		// Unchecking hides both views with INVISIBLE, so they keep their layout space.
		on.setChecked(false);
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.autoReplyMsg).getVisibility());
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.awayIntro).getVisibility());

		setting.findViewById(R.id.autoReplyMsg).performClick();
		shown.pause().stop();
		AutoReplyContentActivity editor = AppHost.next(AutoReplyContentActivity.class);
		((EditText) editor.findViewById(R.id.replyContent)).setText("稍后回复");
		editor.findViewById(R.id.ivTitleBtnRightText).performClick();
		assertTrue(editor.isFinishing());
		// Each screen is brought back in turn: the settings screen, then the account screen, then
		// a fresh editor. All three must show the saved text.
		assertEquals("稍后回复", text(shown.restart().start().resume().get(), R.id.autoReplyMsgContent));
		shown.pause().stop().destroy();
		assertEquals("稍后回复", text(account.restart().start().resume().get(), R.id.autoReplyInfo));
		assertEquals("稍后回复", text(reopen(editor), R.id.replyContent));
	}

	@Test
	public void loginPushAndSoundSettingsAreStoredAndShownAgain() throws Exception {
		login();
		LoginSettingActivity login = Robolectric.buildActivity(LoginSettingActivity.class).setup().get();
		// Each of the three boxes starts checked. One click, then a rebuilt screen, must show it
		// unchecked, so the change is stored and not only drawn.
		for (int id : new int[] { R.id.troopMessageCheckBox, R.id.departmentMessageCheckBox, R.id.newMessageSoundCheckBox }) {
			assertTrue(checked(login, id));
			login.findViewById(id).performClick();
			assertFalse(checked(reopen(login), id));
		}
		NotifyPushSettingActivity push = Robolectric.buildActivity(NotifyPushSettingActivity.class).setup().get();
		// Starts unchecked after the login settings' troop box with the same id was turned off
		// above.
		assertFalse(checked(push, R.id.troopMessageCheckBox));
		push.findViewById(R.id.troopMessageCheckBox).performClick();
		assertTrue(checked(reopen(push), R.id.troopMessageCheckBox));

		SoundAndVibrateActivity sound = Robolectric.buildActivity(SoundAndVibrateActivity.class).setup().get();
		assertFalse(checked(sound, R.id.soundSetting));
		// Turning sound on reveals the sound type list with the marker on the first type. Choosing
		// type2 moves the marker away.
		sound.findViewById(R.id.soundSetting).performClick();
		assertEquals(View.VISIBLE, sound.findViewById(R.id.sound_type).getVisibility());
		assertEquals(View.VISIBLE, sound.findViewById(R.id.imageview1).getVisibility());
		sound.findViewById(R.id.type2).performClick();
		assertEquals(View.INVISIBLE, sound.findViewById(R.id.imageview1).getVisibility());
		// The vibrate box was checked until this click, as the reopened screen shows it unchecked.
		sound.findViewById(R.id.vibrateSetting).performClick();
		SoundAndVibrateActivity again = reopen(sound);
		assertTrue(checked(again, R.id.soundSetting));
		assertFalse(checked(again, R.id.vibrateSetting));
		// The rebuilt screen shows the type2 choice, so the chosen type is stored too.
		assertEquals(View.VISIBLE, again.findViewById(R.id.imageview2).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.imageview1).getVisibility());
		again.findViewById(R.id.soundSetting).performClick();
		// Turning sound off collapses the type list entirely (GONE).
		assertEquals(View.GONE, again.findViewById(R.id.sound_type).getVisibility());
	}
}
