/*
 * Tests the phone-book features against a stub contacts provider registered under
 * com.android.contacts: the lettered list with its side bar, the contact card with call and SMS
 * actions, backup and restore through the server, and the caller card CallSmsSafeService shows
 * during calls. addContact writes a raw contact plus data rows laid out as the platform's contacts
 * tables use them, and phonePage logs in and opens the phone-book tab. Views added to the window
 * manager, such as the side-bar letter and the caller card, are found through
 * ShadowWindowManagerImpl.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.ContactInfo;
import com.garvazo.qtim.call.CallSmsSafeService;
import com.garvazo.qtim.call.OutCallReceiver;
import com.garvazo.qtim.util.ContactUtils;
import com.garvazo.qtim.view.SideBar;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class PhoneContactsTest {

	private QTIMApplication app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.startApp();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	@After
	public void tearDown() {
		AppHost.stopApp();
	}

	/** A device contact, written as the phone's contacts app writes one. */
	private void addContact(String name, String phone, String email, String company, String job, String region) {
		ContentResolver resolver = app.getContentResolver();
		// Inserting an empty raw_contacts row yields the id that ties all the data rows together.
		long id = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.contacts/raw_contacts"), new ContentValues()));
		// Each field is a data row keyed by mimetype; row skips null values, so a contact may lack
		// a phone or email.
		row(id, "vnd.android.cursor.item/name", "data1", name);
		row(id, "vnd.android.cursor.item/phone_v2", "data1", phone);
		row(id, "vnd.android.cursor.item/email_v2", "data1", email);
		// Company goes in data1 and job in data4 of one organization row, and the region in data8
		// of a postal-address row; all three are written only when company is given.
		if (company != null) {
			ContentValues values = new ContentValues();
			values.put("raw_contact_id", id);
			values.put("mimetype", "vnd.android.cursor.item/organization");
			values.put("data1", company);
			values.put("data4", job);
			resolver.insert(Uri.parse("content://com.android.contacts/data"), values);
			row(id, "vnd.android.cursor.item/postal-address_v2", "data8", region);
		}
	}

	private void row(long id, String mimetype, String column, String value) {
		if (value != null) {
			ContentValues values = new ContentValues();
			values.put("raw_contact_id", id);
			values.put("mimetype", mimetype);
			values.put(column, value);
			app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), values);
		}
	}

	private ContactsActivity phonePage(String user) throws Exception {
		ContactsActivity contacts = (ContactsActivity) AppHost.login(app, user, "123456").getCurrentActivity();
		contacts.findViewById(R.id.tab_tongxunlu).performClick();
		AppHost.settle();
		return contacts;
	}

	// Appends " | " after every row, so expected strings end with a separator.
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(ContactsTest.text(list.getAdapter().getView(i, null, list))).append(" | ");
		}
		return sb.toString();
	}

	@Test
	public void phoneContactsListInLetterSectionsAndOpenTheContactCard() throws Exception {
		addContact("Zoe", "1004", null, null, null, null);
		addContact("Ben", "1002", null, null, null, null);
		addContact("Anna", "1001", "anna@example.com", "Acme", "Engineer", "Shanghai");
		addContact("Nophone", null, "no@example.com", null, null, null);
		addContact("Bella", "1003", null, null, null, null);
		addContact("北方", "1005", null, null, null, null);
		addContact("12345", "1006", null, null, null, null);
		addContact("曾小贤", "1007", null, null, null, null);
		ContactsActivity contacts = phonePage("test12");
		ListView list = (ListView) contacts.findViewById(R.id.tongxunlu);
		// Sections run A to Z with the letter on the first row only, 北方 and 曾小贤 are filed under B
		// and Z, a name starting with a digit lands under # at the end, and Nophone, with no
		// number, is left out.
		assertEquals("A Anna | B 北方 | Bella | Ben | Z 曾小贤 | Zoe | # 12345 | ", names(list));

		SideBar bar = (SideBar) contacts.findViewById(R.id.sideBar);
		// With n letters the touch lands in the middle of the second-to-last cell, at (n - 1.5) /
		// n of the height; the assertion below shows that cell is Z.
		float y = bar.getHeight() * (SideBar.LETTERS.length - 1.5f) / SideBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		// The touched letter shows in a TextView added to the window, and the list moves to Z's
		// first row, position 4, 曾小贤.
		TextView letter = findLetter(contacts);
		assertEquals("Z", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		AppHost.settle();
		assertEquals(4, list.getSelectedItemPosition());

		AppHost.clickItem(list, 0);
		ConstantsInfoActivity card = AppHost.next(ConstantsInfoActivity.class);
		// The region from the postal address appears after 部门, and the email is not among the
		// visible texts.
		assertEquals("姓名：Anna 公司：Acme 部门：Shanghai 工作：Engineer 电话：1001 拨打电话 发送短信 加为好友",
				ContactsTest.text(card.getWindow().getDecorView()));
		// Opening the card stores the company in the contact preferences.
		assertEquals("Acme", app.getSharedPreferences("contact", Context.MODE_PRIVATE).getString("company", null));
		card.findViewById(R.id.rl_phone).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:1001", call.getDataString());
		card.findViewById(R.id.rl_sms).performClick();
		assertEquals("smsto:1001", shadowOf(app).getNextStartedActivity().getDataString());
		card.findViewById(R.id.rl_friend).performClick();
		// 加为好友 only shows a toast.
		assertEquals("功能未开发", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.iv_exit).performClick();
		assertTrue(card.isFinishing());
	}

	@Test
	public void contactsAreBackedUpAndRestoredOnASecondDevice() throws Exception {
		addContact("Ben", "1002", null, null, null, null);
		addContact("Anna", "1001", "anna@example.com", "Acme", "Engineer", "Shanghai");
		MainActivity main = AppHost.login(app, "zhaoliu", "123456");
		AppHost.waitForContacts(app);
		final List<String> received = AppHost.listen();
		main.getTabHost().setCurrentTab(2);
		FunctionActivity function = (FunctionActivity) main.getCurrentActivity();
		long start = System.currentTimeMillis();
		function.findViewById(R.id.tongxunlubeifen).performClick();
		// The sends, 200 ms apart, do not hold up the screen.
		assertTrue(System.currentTimeMillis() - start < 200);
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Splitting on the backupFriend command gives 3 pieces when it occurs exactly
				// twice, one send per contact.
				return received.toString().split("<cmd>backupFriend</cmd>").length == 3
						&& "back contact success".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// A new provider registration serves as the second device's phone book, which restore must
		// rebuild with both contacts.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		function.findViewById(R.id.tongxunluhuanyuan).performClick();
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ContactUtils.getContactInfo(app).size() == 2;
			}
		});
		assertEquals("insert contact success", ShadowToast.getTextOfLatestToast());
		// get(0) is Anna, with her phone and email brought back by the restore.
		ContactInfo anna = ContactUtils.getContactInfo(app).get(0);
		assertEquals("Anna", anna.getName());
		assertEquals("1001", anna.getPhoneList().get(0).number);
		assertEquals("anna@example.com", anna.getEmail().get(0).email);

		// With the main activity destroyed, a fresh ContactsActivity reads the restored phone book
		// and lists only Anna and Ben.
		AppHost.mainController.pause().stop().destroy();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		contacts.findViewById(R.id.tab_tongxunlu).performClick();
		AppHost.settle();
		assertEquals("A Anna | B Ben | ", names((ListView) contacts.findViewById(R.id.tongxunlu)));
	}

	@Test
	public void callerCardShowsOnOutgoingAndRingingCallsAndGoesOnIdle() throws Exception {
		addContact("Anna", "1001", null, "Acme", "Engineer", "Shanghai");
		addContact("Ben", "1002", null, null, null, null);
		ListView list = (ListView) phonePage("test12").findViewById(R.id.tongxunlu);
		AppHost.clickItem(list, 0);
		AppHost.next(ConstantsInfoActivity.class);
		// Cleared so that the next started service read is the one OutCallReceiver starts.
		shadowOf(app).clearStartedServices();

		Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "1001");
		// onReceive is called directly to check that it starts CallSmsSafeService; the service is
		// then built from that intent and the same broadcast is sent so the running service
		// handles it.
		new OutCallReceiver().onReceive(app, outgoing);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(CallSmsSafeService.class.getName(), start.getComponent().getClassName());
		CallSmsSafeService service = Robolectric.buildService(CallSmsSafeService.class, start).create().get();
		app.sendBroadcast(outgoing);
		AppHost.settle();
		// The card reads company, region, name and job.
		assertEquals("Acme Shanghai Anna Engineer", card(service));

		// Ringing before idle: the new card replaces the one shown, and idle leaves none.
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1002");
		assertEquals("Acme Shanghai Ben Engineer", card(service));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("", card(service));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1999");
		// A number with no contact shows the number itself where the name goes.
		assertEquals("Acme Shanghai 1999 Engineer", card(service));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("", card(service));
	}

	/** The texts of the caller card shown last, or "" when none is shown. */
	private static String card(CallSmsSafeService service) {
		// Walks the window's views from last added to first and takes the first holding
		// tv_toast_name, so with several cards the newest wins.
		List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).findViewById(R.id.tv_toast_name) != null) {
				return ContactsTest.text(views.get(i));
			}
		}
		return "";
	}

	private static TextView findLetter(ContactsActivity contacts) {
		for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) contacts.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// Only a TextView with a parent counts; null comes back when none is found.
			if (view instanceof TextView && view.getParent() != null) {
				return (TextView) view;
			}
		}
		return null;
	}
}
