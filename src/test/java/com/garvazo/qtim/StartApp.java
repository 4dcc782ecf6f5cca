/*
 * Drives the login screen by typing the account and clicking login, then builds the main activity
 * from the intent the click started. It then waits until the contacts tree's first group row shows
 * the expected text, expands that group and prints both screens' visible text.
 */
package com.garvazo.qtim;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garvazo.qtim.application.QTIMApplication;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stub.ContactsProvider;

/**
 * The start (README): runs the app in Robolectric against the chat server stand-in, with the
 * contacts stand-in as the device's contacts, shows the login screen, logs in as test12 and shows
 * the main tabs. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		final QTIMApplication app = AppHost.startApp();
		// Registers ContactsProvider under the "com.android.contacts" authority before any
		// activity is built.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		show("Login screen", login.getWindow().getDecorView());
		((EditText) login.findViewById(R.id.dropdown)).setText("test12");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(app).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AppHost.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				View tree = main.getCurrentActivity().findViewById(R.id.expandableListView);
				// The child count is checked first because getChildAt(0) on an empty tree returns
				// null.
				return ((ViewGroup) tree).getChildCount() > 0 && ContactsTest.text(((ViewGroup) tree).getChildAt(0)).equals("总公司 4");
			}
		});
		((ExpandableListView) main.getCurrentActivity().findViewById(R.id.expandableListView)).expandGroup(0);
		// Lets the expanded children be laid out before the tree is printed.
		AppHost.settle();
		show("Main tabs (contacts)", main.getWindow().getDecorView());
		// Stopped here because this class has no @After method.
		AppHost.stopApp();
	}

	private static void show(String title, View root) {
		System.out.println("==== " + title);
		print(root);
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Only non-empty text is printed, and EditText contents are bracketed to tell typed
			// input from labels.
			System.out.println((view instanceof EditText ? "[" + ((TextView) view).getText() + "]"
					: ((TextView) view).getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
