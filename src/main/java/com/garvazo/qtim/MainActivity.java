/*
 * Hosts the main screen after login as a four-tab TabHost. Each tab shows its own activity:
 * conversations, contacts, functions and announcements. Each tab's indicator is inflated from one
 * shared item layout and given its own icon and label. initData fills customTabData with a
 * matching entry per tab. The activity also tells the application's message service when it comes
 * to the foreground in onResume and goes to the background in onDestroy.
 */
package com.garvazo.qtim;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.data.CustomTabData;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	private static final String TAG = "MainActivity";
	private RelativeLayout tabitem1;
	private View tab1;
	private View tab2;
	private View tab3;
	private View tab4;
	FragmentTransaction ft;
	private ImageView tab1_item_image;
	private TextView tab1_item_text;
	private ImageView tab1_item_unchecked_msg_icon;
	private ImageView tab2_item_image;
	private TextView tab2_item_text;
	private ImageView tab2_item_unchecked_msg_icon;
	private ImageView tab3_item_image;
	private TextView tab3_item_text;
	private ImageView tab3_item_unchecked_msg_icon;
	private ImageView tab4_item_image;
	private TextView tab4_item_text;
	private ImageView tab4_item_unchecked_msg_icon;
	private LayoutInflater inflater;
	/**
	 * Set from getTabHost() in onCreate. The field tabHost is never assigned.
	 */
	private TabHost mTabHost;
	TabHost tabHost;

	TabWidget tabWidget;

	LinearLayout bottom_layout;
	private GridView customTabBar;
	private ArrayList<CustomTabData> customTabData;
	int CURRENT_TAB = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_activity);
		inflater = getLayoutInflater();
		// Each tab gets its own inflated copy of the item layout, so every indicator has separate
		// image, text and unread-icon views.
		tab1 = inflater.inflate(R.layout.mainactivity_tab_item, null);

		tab2 = inflater.inflate(R.layout.mainactivity_tab_item, null);

		tab3 = inflater.inflate(R.layout.mainactivity_tab_item, null);

		tab4 = inflater.inflate(R.layout.mainactivity_tab_item, null);
		
		tab1_item_image = (ImageView) tab1.findViewById(R.id.tab_item_image);
		tab1_item_text = (TextView) tab1.findViewById(R.id.tab_item_text);
		tab1_item_unchecked_msg_icon = (ImageView)tab1.findViewById(R.id.unchecked_msg_icon);
		tab1_item_image.setImageResource(R.drawable.tab_icon_conversation_selector);
		tab1_item_text.setText(R.string.conversation);

		tab2_item_image = (ImageView) tab2.findViewById(R.id.tab_item_image);
		tab2_item_text = (TextView) tab2.findViewById(R.id.tab_item_text);
		tab2_item_unchecked_msg_icon = (ImageView)tab2.findViewById(R.id.unchecked_msg_icon);
		tab2_item_image.setImageResource(R.drawable.tab_icon_contact_selector);
		tab2_item_text.setText(R.string.contact);

		tab3_item_image = (ImageView) tab3.findViewById(R.id.tab_item_image);
		tab3_item_text = (TextView) tab3.findViewById(R.id.tab_item_text);
		tab3_item_unchecked_msg_icon = (ImageView)tab3.findViewById(R.id.unchecked_msg_icon);
		tab3_item_image.setImageResource(R.drawable.tab_icon_leba_selector);
		tab3_item_text.setText(R.string.function);
		
		tab4_item_image = (ImageView) tab4.findViewById(R.id.tab_item_image);
		tab4_item_text = (TextView) tab4.findViewById(R.id.tab_item_text);
		tab4_item_unchecked_msg_icon = (ImageView)tab4.findViewById(R.id.unchecked_msg_icon);
		tab4_item_image.setImageResource(R.drawable.tab_icon_setting_selector);
		tab4_item_text.setText(R.string.xitonggonggao);
		// Only the fourth tab's unread icon is made visible here. The other three keep the
		// visibility set in the layout.
		tab4_item_unchecked_msg_icon.setVisibility(View.VISIBLE);
		customTabData = new ArrayList<CustomTabData>();

		initData();
		mTabHost = getTabHost();
		tabWidget = (TabWidget) mTabHost.findViewById(android.R.id.tabs);
		// The strip under the tabs is turned off, and tab_divider is drawn between indicators.
		tabWidget.setStripEnabled(false);
		tabWidget.setDividerDrawable(R.drawable.tab_divider);
		// The local TabSpec tab1 shadows the field tab1, so this.tab1 is needed to pass the
		// inflated indicator view. Each tab's content is a whole activity started from an Intent.
		TabSpec tab1 = mTabHost.newTabSpec("tab_1")
				.setContent(new Intent((this), ConversationActivity.class))
				.setIndicator(this.tab1);
		mTabHost.addTab(tab1);

		Intent contactsIntent = new Intent(this, ContactsActivity.class);
		TabSpec tab2 = mTabHost.newTabSpec("tab_2").setContent(contactsIntent)
				.setIndicator(this.tab2);
		mTabHost.addTab(tab2);

		TabSpec tab3 = mTabHost.newTabSpec("tab_3")
				.setContent(new Intent(this, FunctionActivity.class))
				.setIndicator(this.tab3);
		mTabHost.addTab(tab3);
		TabSpec tab4 = mTabHost.newTabSpec("tab_4")
				.setContent(new Intent(this, GongGaoActivity.class))
				.setIndicator(this.tab4);
		mTabHost.addTab(tab4);
		// The screen opens on index 1, the second tab added (contacts), not the conversation tab.
		mTabHost.setCurrentTab(1);

	}

	/**
	 * init data
	 */
	private void initData() {
		// Adds four entries in the same order as the tabs. Each entry has a label, the same
		// selector drawable as its tab icon, and the shared tab_newmessage drawable.
		customTabData.add(new CustomTabData("会话",
				R.drawable.tab_icon_conversation_selector,R.drawable.tab_newmessage));
		customTabData.add(new CustomTabData("联系人",
				R.drawable.tab_icon_contact_selector,R.drawable.tab_newmessage));
		customTabData.add(new CustomTabData("动态", R.drawable.tab_icon_leba_selector,R.drawable.tab_newmessage));
		customTabData.add(new CustomTabData("设置",
				R.drawable.tab_icon_setting_selector,R.drawable.tab_newmessage));
	}

	@Override
	protected void onDestroy() {
		// The message service is told the app went to the background before super.onDestroy runs.
		Log.v(TAG, "onDestroy()");
		((QTIMApplication)getApplication()).getMsgService().setApplicationBackground();	
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
		((QTIMApplication)getApplication()).getMsgService().setApplicationForeground();	

	}
}
