/*
 * Tests of the usual-contacts lists and of friend-state notifications. setUp starts the app, logs
 * in as test12, keeps the first tab's ContactsActivity and waits for the contacts to load. The
 * list tests open a list through open(), compare row names, then click and long-press rows, remove
 * entries and check what the DAOs still hold. The other tests follow a friend through a second
 * client, or feed a state response to NotifyUsersStateService, and read the NotificationManager
 * shadow.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.db.DepartmentDao;
import com.garvazo.qtim.db.NewUsersDao;
import com.garvazo.qtim.db.UsersDao;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.service.NotifyUsersStateService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class UsualListsTest {

	private QTIMApplication app;
	// The first tab's activity. open() clicks through it, and the tree tests use its expandable
	// list.
	private ContactsActivity contacts;

	@Before
	public void setUp() throws Exception {
		app = AppHost.startApp();
		contacts = (ContactsActivity) AppHost.login(app, "test12", "123456").getCurrentActivity();
		AppHost.waitForContacts(app);
	}

	@After
	public void tearDown() {
		AppHost.stopApp();
	}

	private ListView open(int row) throws Exception {
		contacts.findViewById(R.id.tab_usually).performClick();
		// Settles after switching to the usual tab, so the row views exist before one is clicked.
		AppHost.settle();
		contacts.findViewById(row).performClick();
		return (ListView) AppHost.next(UsuallyContastsActivity.class).findViewById(R.id.lv_usuallycontacts);
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are made by the adapter with no recycled view, so names are read even for rows
			// not on screen. trim drops the last space, and an empty adapter gives "".
			sb.append(ContactsTest.text(list.getAdapter().getView(i, null, list))).append(' ');
		}
		return sb.toString().trim();
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void hold(ListView list, int position) {
		// getChildAt counts only on-screen rows, so the adapter position is shifted by the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper by twice the long-press timeout, so the long-press callback
		// fires before the finger lifts. With a 400 ms timeout, for example, it moves 800 ms.
		ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		// Uses the original down time as downTime and the current uptime as the event time, as for
		// a real lifted finger.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void usualContactsListTheSavedUsersOpenTheChatAndRemove() throws Exception {
		ListView list = open(R.id.usuallycontact);
		assertEquals("张三 李四 王五 赵六 孙七 周八", names(list));
		AppHost.clickItem(list, 1);
		// The chat screen gets the clicked user in its fromuser extra, here id 102.
		User user = (User) AppHost.next(ChatActivity.class).getIntent().getSerializableExtra("fromuser");
		assertEquals(102, user.getId());
		assertEquals("李四", user.getName());
		hold(list, 1);
		// The long press must not also start the chat screen the way a click does.
		assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
		AppHost.choose("从列表移除");
		assertEquals("张三 王五 赵六 孙七 周八", names(list));
		assertEquals(null, new UsersDao(app).query(102));
	}

	@Test
	public void usualDepartmentsAndRecentContactsListAndRemove() throws Exception {
		ListView departments = open(R.id.usuallydepartment);
		assertEquals("总公司 研发部 测试组 市场部", names(departments));
		AppHost.clickItem(departments, 1);
		assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
		AppHost.longPressItem(departments, 0);
		AppHost.choose("从列表移除");
		assertEquals("研发部 测试组 市场部", names(departments));
		// Four departments less the removed one leaves 3 rows stored.
		assertEquals(3, new DepartmentDao(app).queryAll().size());

		ExpandableListView tree = (ExpandableListView) contacts.findViewById(R.id.expandableListView);
		tree.expandGroup(0);
		// Three clicks on two distinct children of group 0. The recent list checked below holds
		// two names, so the repeated child appears only once.
		for (int child : new int[] { 2, 3, 2 }) {
			int position = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
			tree.performItemClick(null, position, tree.getItemIdAtPosition(position));
		}
		ListView recent = open(R.id.lastcontact);
		assertEquals("孙七 周八", names(recent));
		AppHost.clickItem(recent, 0);
		assertEquals(105, ((User) AppHost.next(ChatActivity.class).getIntent().getSerializableExtra("fromuser")).getId());
		AppHost.longPressItem(recent, 0);
		AppHost.choose("从列表移除");
		assertEquals("周八", names(recent));
		// After removing the first recent row, only id 106 remains stored.
		assertEquals(106, new NewUsersDao(app).queryAll().get(0).getId());
	}

	@Test
	public void followedFriendGoingOnlineAndOfflineIsNotifiedBriefly() throws Exception {
		ExpandableListView tree = (ExpandableListView) contacts.findViewById(R.id.expandableListView);
		tree.expandGroup(0);
		AppHost.settle();
		// getChildAt counts on-screen rows, with the expanded group's own row first.
		tree.getChildAt(3).performLongClick();
		AppHost.choose("关注好友");
		AppHost.settle();
		Client sunqi = AppHost.otherUser("sunqi", new ArrayList<String>());
		waitForTicker("您的好友孙七上线了");
		// Stopping the second client's input thread brings the offline ticker. The final wait then
		// needs the notification list to become empty again.
		sunqi.getClientInputThread().setStart(false);
		waitForTicker("您的好友孙七下线了");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return Shadows.shadowOf(nm).getAllNotifications().isEmpty();
			}
		});
	}

	@Test
	public void stateServiceNotifiesAStateOfTheLoadedDepartmentsWithAnIcon() throws Exception {
		NotifyUsersStateService service = Robolectric.buildService(NotifyUsersStateService.class).create().get();
		// The service is only created, and its receiver is called directly with a getTrackedFriend
		// response that reports user 105 with status 1.
		service.msgReceiver.onReceive(app, new Intent("com.garvazo.message").putExtra("message",
				"<JoyIM><type>rsp</type><cmd>getTrackedFriend</cmd><result>1</result>"
						+ "<list><item><userID>105</userID><status>1</status></item></list></JoyIM>"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您的好友孙七上线了", String.valueOf(notification.tickerText));
		assertEquals(R.drawable.notification_icon, notification.icon);
	}

	private void waitForTicker(final String ticker) throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Requires exactly one notification, so an extra one fails until it is removed.
				// tickerText is a CharSequence, so it is compared through String.valueOf.
				return Shadows.shadowOf(nm).getAllNotifications().size() == 1
						&& ticker.equals(String.valueOf(Shadows.shadowOf(nm).getAllNotifications().get(0).tickerText));
			}
		});
	}
}
