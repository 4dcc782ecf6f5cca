/*
 * Checks the contacts tab: the department tree, taps that open chats, long-press follow menus and
 * the group page. open logs in, waits until the top row reads 总公司 4 and expands it;
 * sub-departments are nested ExpandableListViews inside the tree, so rows are matched by their
 * visible text through text and collect. A follow is confirmed by the addTracked reply, then by
 * logging the followed user in with AppHost.otherUser and waiting for an online status for that
 * id. Every client opened that way goes into others and is stopped in tearDown.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.Group;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.db.NewUsersDao;
import com.garvazo.qtim.message.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class ContactsTest {

	private QTIMApplication app;
	private ContactsActivity contacts;
	private ExpandableListView tree;
	// Clients opened by waitForTracked; tearDown switches off each one's input thread.
	private final List<Client> others = new ArrayList<Client>();

	/** Logs in and waits until every department has its members (总公司: 2 sub-departments, 2 users). */
	private void open(String name) throws Exception {
		app = AppHost.startApp();
		contacts = (ContactsActivity) AppHost.login(app, name, "123456").getCurrentActivity();
		tree = (ExpandableListView) contacts.findViewById(R.id.expandableListView);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// The tree fills in asynchronously, so the check polls until a first row exists
				// and reads the head office with its count.
				return tree.getChildCount() > 0 && "总公司 4".equals(text(tree.getChildAt(0)));
			}
		});
		// Expanding group 0 adds the child rows that tests index with getChildAt, after
		// AppHost.settle has run.
		tree.expandGroup(0);
		AppHost.settle();
	}

	@After
	public void tearDown() {
		AppHost.stopApp();
		for (Client other : others) {
			other.getClientInputThread().setStart(false);
		}
	}

	/** The texts of the row's visible views, joined by spaces. */
	static String text(View row) {
		StringBuilder sb = new StringBuilder();
		collect(row, sb);
		// trim drops the space after the last text; a row with no visible text gives "".
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view is skipped along with all its children, so collapsed content adds
		// nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add nothing, so no double spaces appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(' ');
		}
		// The loop condition also covers views that are not ViewGroups, for which it ends at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	// Searches only the direct children of tree, returning the first whose text starts with text;
	// rows inside nested lists are not searched.
	private View row(String text) {
		for (int i = 0; i < tree.getChildCount(); i++) {
			if (text(tree.getChildAt(i)).startsWith(text)) {
				return tree.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void departmentTreeNestsSubDepartmentsWithCountsAndMembers() throws Exception {
		open("test12");
		assertEquals("研发部 3", text(tree.getChildAt(1)));
		assertEquals("市场部 1", text(tree.getChildAt(2)));
		assertEquals("孙七", text(tree.getChildAt(3)));
		assertEquals("周八", text(tree.getChildAt(4)));
		// The nested list row for 研发部, once expanded, yields its header, its own sub-department
		// 测试组 with count and its members in one string.
		assertEquals("研发部 3 测试组 1 张三 李四", text(research()));
	}

	/** The list nested for 研发部, expanded: 研发部, the list nested for 测试组, 张三, 李四. */
	private ExpandableListView research() throws Exception {
		((ExpandableListView) tree.getChildAt(1)).expandGroup(0);
		AppHost.settle();
		return (ExpandableListView) tree.getChildAt(1);
	}

	@Test
	public void tapOnMemberRecordsRecentContactAndOpensTheChat() throws Exception {
		open("test12");
		// A tap on a sub-department row, 研发部 at the top and 测试组 inside it, opens nothing.
		for (ExpandableListView list : new ExpandableListView[] { tree, research() }) {
			// The flat position of child 0 of group 0 is the first sub-department row of each
			// list, and clicking it must start no activity.
			int sub = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
			list.performItemClick(null, sub, list.getItemIdAtPosition(sub));
		}
		assertNull(shadowOf(app).getNextStartedActivity());
		// Child 2 of 总公司 is 孙七, the first member after its two sub-departments.
		int position = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2));
		tree.performItemClick(row("孙七"), position, tree.getItemIdAtPosition(position));
		ChatActivity chat = AppHost.next(ChatActivity.class);
		assertEquals(105, ((User) chat.getIntent().getSerializableExtra("fromuser")).getId());
		// The tap also records 孙七 (id 105) as the only recent contact.
		List<User> recent = new NewUsersDao(app).queryAll();
		assertEquals(1, recent.size());
		assertEquals(105, recent.get(0).getId());
		assertEquals("孙七", recent.get(0).getName());
	}

	@Test
	public void followingADepartmentFollowsAllItsUsers() throws Exception {
		open("test12");
		List<String> received = AppHost.listen();
		// The first follow is confirmed by the ContactsActivity log line rather than through
		// follow.
		row("总公司").performLongClick();
		AppHost.choose("关注部门所有");
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ContactsActivity")) {
					if (item.msg.equals("添加关注成功！")) {
						return true;
					}
				}
				return false;
			}
		});
		// sunqi, id 105, is a direct member of 总公司, so following the top department covers him.
		waitForTracked(received, "sunqi", 105);

		((ExpandableListView) research().getChildAt(1)).getChildAt(0).performLongClick();
		follow(received, "关注部门所有");
		waitForTracked(received, "wangwu", 103);
	}

	@Test
	public void followingAUserRowFollowsThatUser() throws Exception {
		// As lisi, follows 周八 (106) and then row 2 of 研发部's list, 张三, who logs in as test12 (101).
		open("lisi");
		List<String> received = AppHost.listen();
		row("周八").performLongClick();
		follow(received, "关注好友");
		waitForTracked(received, "zhouba", 106);

		research().getChildAt(2).performLongClick();
		follow(received, "关注好友");
		waitForTracked(received, "test12", 101);
	}

	/** Picks the menu item and waits for the server's acknowledgement. */
	private static void follow(final List<String> received, String item) throws Exception {
		// Emptied under its own lock so that only an addTracked reply arriving after this choice
		// can end the wait.
		synchronized (received) {
			received.clear();
		}
		AppHost.choose(item);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return AppHost.has(received, "<cmd>addTracked</cmd>");
			}
		});
	}

	/** The user logs in elsewhere and the app hears that the followed user is online. */
	private void waitForTracked(final List<String> received, String name, final int userId) throws Exception {
		// Status 1 next to the followed user's id is the online report the app must receive once
		// that user logs in.
		others.add(AppHost.otherUser(name, new ArrayList<String>()));
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return AppHost.has(received, "<userID>" + userId + "</userID><status>1</status>");
			}
		});
	}

	@Test
	public void groupPageListsGroupsOpensGroupChatAndMembers() throws Exception {
		open("test12");
		// The group list loads asynchronously, so its adapter may still be null at first.
		contacts.findViewById(R.id.tab_group).performClick();
		final ListView groups = (ListView) contacts.findViewById(R.id.troop_list);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return groups.getAdapter() != null && groups.getAdapter().getCount() == 1;
			}
		});
		assertEquals("研发讨论组", text(groups.getAdapter().getView(0, null, groups)));
		// A tap starts ChatActivity with the Group under fromgroup; a long press opens its member
		// list.
		AppHost.clickItem(groups, 0);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, ((Group) chat.getSerializableExtra("fromgroup")).getGroupId());

		AppHost.longPressItem(groups, 0);
		GroupMemberActivity members = AppHost.next(GroupMemberActivity.class);
		final ListView list = (ListView) members.findViewById(R.id.group_member_list);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// The group has three members; row 1 is 李四, and tapping it opens a chat with user
				// 102.
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(View.GONE, members.findViewById(R.id.no_group_member).getVisibility());
		assertEquals("李四", text(list.getAdapter().getView(1, null, list)));
		AppHost.clickItem(list, 1);
		assertEquals(102, ((User) AppHost.next(ChatActivity.class).getIntent().getSerializableExtra("fromuser")).getId());
	}

	@Test
	public void userWithoutGroupsSeesTheNoGroupText() throws Exception {
		// zhouba is in no group, so the no_group text shows and the list never gets an adapter.
		open("zhouba");
		final View noGroup = contacts.findViewById(R.id.no_group);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return noGroup.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(((ListView) contacts.findViewById(R.id.troop_list)).getAdapter() == null);
	}
}
