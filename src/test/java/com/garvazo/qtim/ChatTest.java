/*
 * Drives the chat screen end to end. setUp starts the app, logs in as test12 (session id 101),
 * waits for the contact list and connects a second client as lisi, whose received XML collects in
 * lisiReceived. Tests build ChatActivity with a User or Group extra, type and click send, then
 * check the adapter, the toast, the XML lisi gets and the rows ChartmessageDao and
 * ConversationsDao hold. Incoming messages are pushed through lisi's output thread, and results
 * that arrive asynchronously are polled with AppHost.waitFor. tearDown stops the app and lisi's
 * input thread, since setUp makes a new lisi client for every test.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.Group;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.data.ChatMessageData;
import com.garvazo.qtim.data.ConversationData;
import com.garvazo.qtim.db.ChartmessageDao;
import com.garvazo.qtim.db.ConversationsDao;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.util.XMLUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class ChatTest {

	private QTIMApplication app;
	private MainActivity main;
	private Client lisi;
	// Handed to AppHost.otherUser for lisi's client; tests search it with AppHost.has for
	// fragments of the raw XML he received, not parsed objects.
	private final List<String> lisiReceived = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = AppHost.startApp();
		// Login leaves MainActivity on its contacts tab; tests that need the conversation list
		// switch main to tab 0 themselves.
		main = AppHost.login(app, "test12", "123456");
		AppHost.waitForContacts(app);
		lisi = AppHost.otherUser("lisi", lisiReceived);
	}

	@After
	public void tearDown() {
		AppHost.stopApp();
		// lisi's client belongs to this test only, so its input thread is switched off as well as
		// stopping the app.
		lisi.getClientInputThread().setStart(false);
	}

	// Runs ChatActivity through setup with the object under extra, "fromuser" for a User and
	// "fromgroup" for a Group; the cast throws ClassCastException if with is not Serializable.
	private ChatActivity chatWith(String extra, Object with) {
		Intent intent = new Intent(app, ChatActivity.class).putExtra(extra, (java.io.Serializable) with);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	// Only id 102 and the display name are set, the two fields the chat screen and the assertions
	// rely on; everything else keeps its default.
	private static User lisiUser() {
		User user = new User();
		user.setId(102);
		user.setName("李四");
		return user;
	}

	// Takes the same path as a user, through the input box and the send button, so an empty text
	// reaches the send handler too.
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.input)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}

	// Blocks until AppHost.has finds text inside one of the entries of messages.
	private void waitFor(final List<String> messages, final String text) throws Exception {
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return AppHost.has(messages, text);
			}
		});
	}

	// Compares only the latest toast, so a later toast with other words keeps the wait going even
	// if the wanted one was shown before it.
	private static void waitForToast(final String text) throws Exception {
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** lisi sends a message to test12. */
	private void lisiSays(String text) {
		// The sender id goes in as a string and the receiver as an int, as createTextMessageXML
		// takes them; 101 is test12's session id.
		lisi.getClientOutputThread().setMsg(XMLUtils.createTextMessageXML("102", 101, text));
	}

	@Test
	public void sendingToAFriendShowsStoresAndDeliversIt() throws Exception {
		ChatActivity chat = chatWith("fromuser", lisiUser());
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		// An empty send must add no row; the last assertion also checks that no empty <msg></msg>
		// reached lisi.
		send(chat, "");
		assertEquals(0, list.getAdapter().getCount());
		send(chat, "你好");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("你好", ((ChatMessageData) list.getAdapter().getItem(0)).getMessage());
		// The toast confirms the send before lisi's copy is awaited.
		waitForToast("消息发送成功");
		// Pins the wire format: from 101, to 102, with the text unchanged.
		waitFor(lisiReceived, "<from>101</from><to>102</to><msg>你好</msg>");
		// Messages are read by relative id and type: 102 with 200 for the chat with lisi, while
		// group messages use 201, the type the group conversation test asserts.
		List<ChatMessageData> stored = new ChartmessageDao(app).query(102, 200);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isMySendMessage());
		// get(0) assumes the send created the only conversation row, named after lisi and carrying
		// the sent text as its last message.
		ConversationData conversation = new ConversationsDao(app).queryAll().get(0);
		assertEquals("李四", conversation.getRelativeName());
		assertEquals("你好", conversation.getLastMessage());
		assertFalse(AppHost.has(lisiReceived, "<msg></msg>"));
	}

	@Test
	public void toolAndFacePanelsToggleAndBackClosesTheToolPanelFirst() throws Exception {
		ChatActivity chat = chatWith("fromuser", lisiUser());
		View tools = chat.findViewById(R.id.panelLayout);
		View faces = chat.findViewById(R.id.faceimage);
		// ivPopUp opens the tool panel; switchButton then turns the face grid on and off inside
		// it.
		chat.findViewById(R.id.ivPopUp).performClick();
		assertEquals(View.VISIBLE, tools.getVisibility());
		chat.findViewById(R.id.switchButton).performClick();
		assertEquals(View.VISIBLE, faces.getVisibility());
		chat.findViewById(R.id.switchButton).performClick();
		assertEquals(View.GONE, faces.getVisibility());
		// The first back press only hides the tool panel and keeps the activity; only the second
		// one finishes it.
		chat.onBackPressed();
		assertEquals(View.GONE, tools.getVisibility());
		assertFalse(chat.isFinishing());
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void groupChatReachesTheOtherMembers() throws Exception {
		Group group = new Group();
		group.setGroupId(1);
		group.setGroupName("研发讨论组");
		// Group id 1 with its name is all the screen needs to send to that group.
		ChatActivity chat = chatWith("fromgroup", group);
		send(chat, "开会了");
		waitForToast("群组消息发送成功");
		// lisi is told with a fetchGroupMsg command, and by then the group message itself, naming
		// sender 张三 with id 101 and group 1, must also be in his list.
		waitFor(lisiReceived, "<cmd>fetchGroupMsg</cmd>");
		assertTrue(AppHost.has(lisiReceived, "<userName>张三</userName><fromID>101</fromID><groupId>1</groupId><msg>开会了</msg>"));
		// The sent group message is stored once under relative 1 with type 201.
		assertEquals(1, new ChartmessageDao(app).query(1, 201).size());
	}

	@Test
	public void incomingMessagesAreStoredListedShownInTheOpenChatWithASound() throws Exception {
		ChatActivity chat = chatWith("fromuser", lisiUser());
		final ListView list = (ListView) chat.findViewById(R.id.listView1);
		// The service keeps its player in the private field mp, read by reflection so its playing
		// state can be checked.
		Field field = AppHost.service.getClass().getDeclaredField("mp");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(AppHost.service);
		// EMULATE makes the shadow player follow real MediaPlayer state rules instead of silently
		// accepting calls made in the wrong state.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		lisiSays("在吗");
		lisiSays("回个话");
		// Both the open chat's list and the database must reach two rows, since either can lag
		// behind the other.
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter().getCount() == 2 && new ChartmessageDao(app).query(102, 200).size() == 2;
			}
		});
		assertEquals("回个话", ((ChatMessageData) list.getAdapter().getItem(1)).getMessage());
		assertFalse(((ChatMessageData) list.getAdapter().getItem(1)).isMySendMessage());
		// A stored incoming message carries the sender's display name as well as his id.
		assertEquals("李四", new ChartmessageDao(app).query(102, 200).get(0).getFromUserName());
		// The sound is playing right after the messages and has stopped after two seconds of
		// main-looper time.
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.isPlaying());
		lisiSays("人呢");
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// A third message starts the sound again.
		assertTrue(player.isPlaying());

		// Tab 0 is the conversation list; its first row shows lisi, his latest text and an unread
		// count of 3, counting all three messages although his chat was open.
		main.getTabHost().setCurrentTab(0);
		ConversationActivity conversations = (ConversationActivity) main.getCurrentActivity();
		ListView rows = (ListView) conversations.findViewById(R.id.recent_contact_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("李四", ContactsTest.text(row.findViewById(R.id.text1)));
		assertEquals("人呢", ContactsTest.text(row.findViewById(R.id.text2)));
		assertEquals("3", ContactsTest.text(row.findViewById(R.id.unreadmsg)));
		AppHost.clickItem(rows, 0);
		// Tapping the row opens ChatActivity for user 102.
		assertEquals(102, ((User) AppHost.next(ChatActivity.class).getIntent().getSerializableExtra("fromuser")).getId());
	}

	@Test
	public void incomingGroupMessagesAreStoredAsTheGroupsConversation() throws Exception {
		// lisi (102) and wangwu (103) each send to group 1, and two rows under type 201 show both
		// were stored.
		lisi.getClientOutputThread().setMsg(XMLUtils.createGroupTextMessageXML("102", 1, "大家好"));
		Client wangwu = AppHost.otherUser("wangwu", new ArrayList<String>());
		wangwu.getClientOutputThread().setMsg(XMLUtils.createGroupTextMessageXML("103", 1, "收到"));
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return new ChartmessageDao(app).query(1, 201).size() == 2;
			}
		});
		// wangwu is not covered by tearDown, so his input thread is stopped here.
		wangwu.getClientInputThread().setStart(false);
		// get(0) is lisi's message; the stored sender is resolved to name 李四 and id 102.
		ChatMessageData message = new ChartmessageDao(app).query(1, 201).get(0);
		assertEquals("大家好", message.getMessage());
		assertEquals("李四", message.getFromUserName());
		assertEquals(102, message.getFromUserId());
		// The conversation is keyed by the group, id 1 with type 201, and named after the group
		// rather than a sender.
		ConversationData conversation = new ConversationsDao(app).queryAll().get(0);
		assertEquals(1, conversation.getRelativeId());
		assertEquals(201, conversation.getConversationType());
		assertEquals("研发讨论组", conversation.getRelativeName());
		main.getTabHost().setCurrentTab(0);
		ListView rows = (ListView) main.getCurrentActivity().findViewById(R.id.recent_contact_list);
		View row = rows.getAdapter().getView(0, null, rows);
		// The row shows the latest text, wangwu's, and counts both messages as unread.
		assertEquals("收到", ContactsTest.text(row.findViewById(R.id.text2)));
		assertEquals("2", ContactsTest.text(row.findViewById(R.id.unreadmsg)));
	}

	@Test
	public void inTheBackgroundAMessageRaisesANotificationThatOpensTheChat() throws Exception {
		// With the main activity destroyed, an incoming message has to show up as a notification.
		AppHost.mainController.pause().stop().destroy();
		lisiSays("晚上好");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		android.app.Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The ticker is the sender's name, a colon and the text.
		assertEquals("李四:晚上好", notification.tickerText.toString());
		// The notification's PendingIntent opens ChatActivity with lisi as the fromuser extra.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(102, ((User) open.getSerializableExtra("fromuser")).getId());

		Client wangwu = AppHost.otherUser("wangwu", new ArrayList<String>());
		wangwu.getClientOutputThread().setMsg(XMLUtils.createTextMessageXML("103", 101, "在吗"));
		// Only index 0 is read: the wait ends once the first notification shows wangwu's message,
		// and its intent must then name user 103.
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return "王五:在吗".equals(String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));
			}
		});
		wangwu.getClientInputThread().setStart(false);
		open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(103, ((User) open.getSerializableExtra("fromuser")).getId());
	}

	@Test
	public void historyShowsExportsAndDeletesTheChatsMessages() throws Exception {
		ChatActivity chat = chatWith("fromuser", lisiUser());
		send(chat, "早");
		lisiSays("早上好");
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return new ChartmessageDao(app).query(102, 200).size() == 2;
			}
		});
		// The title bar's right button opens the history of this chat.
		chat.findViewById(R.id.ivTitleBtnRightText).performClick();
		ChatHistoryActivity history = AppHost.next(ChatHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listViewHistory);
		assertEquals(2, list.getAdapter().getCount());
		String mine = ContactsTest.text(list.getAdapter().getView(0, null, list));
		String theirs = ContactsTest.text(list.getAdapter().getView(1, null, list));
		// Each history row is the sender's name, a yyyy-MM-dd HH:mm:ss time and the text; test12's
		// own message is shown under 张三.
		assertTrue(mine, mine.matches("张三 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 早"));
		assertTrue(theirs, theirs.matches("李四 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 早上好"));

		// Export writes the contact's name plus .txt to external storage, two lines per message:
		// the name with two spaces and the rest, then the text alone.
		history.findViewById(R.id.buttonExport).performClick();
		assertEquals("导出聊天记录成功", ShadowToast.getTextOfLatestToast());
		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "李四.txt").toPath(),
				StandardCharsets.UTF_8);
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("张三  "));
		assertEquals("早", lines.get(1));
		assertTrue(lines.get(2).startsWith("李四  "));
		assertEquals("早上好", lines.get(3));

		// Delete empties both the visible list and the stored messages of this chat.
		history.findViewById(R.id.buttonDelete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new ChartmessageDao(app).query(102, 200).size());
	}
}
