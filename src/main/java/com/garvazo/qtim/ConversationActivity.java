/*
 * Shows the stored recent conversations in a list and opens a chat screen for the tapped one. Both
 * onCreate and onResume reload every row through ConversationsDao.queryAll and set a new
 * CustomConversationAdapter, so the list matches the database each time the screen comes back to
 * the foreground. A tap turns the row into a User or Group extra, depending on its conversation
 * type, before ChatActivity starts. The status icon shows the presence state of the login user
 * held by QTIMApplication.
 */
package com.garvazo.qtim;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvazo.qtim.adapter.CustomConversationAdapter;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.Group;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.data.ConversationData;
import com.garvazo.qtim.db.ConversationsDao;

import java.util.List;

/**
 * 类说明：最近会话列表显示
 */
public class ConversationActivity extends BaseActivity {
	/**
	 * Replaced on every reload, together with the adapter built from it.
	 */
	private List<ConversationData> mConversationList;
	private CustomConversationAdapter mAdapter;
	
	private ImageView statusIconImageView;
	
	private ListView listView;
	
	private QTIMApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_activity);
		application = (QTIMApplication) getApplication();
		
		listView = (ListView) findViewById(R.id.recent_contact_list);
		
		ConversationsDao conversationsDao = new ConversationsDao(getApplicationContext());
		mConversationList = conversationsDao.queryAll();
		// The size() call here needs queryAll to return a list, which is empty when nothing is
		// stored.
		Log.v("ConversationActivity", "mConversationList.size()="+mConversationList.size());
		mAdapter = new CustomConversationAdapter(this, 
                mConversationList);
        listView.setAdapter(mAdapter);
 
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Log.i("tag", "onItemClick=========conversationactivity=============");
			    // The item is read through the adapter the view holds now, so positions match the
			    // list most recently set in onResume.
			    ConversationData  conversationData = (ConversationData) adapterView.getAdapter().getItem(position);
				Intent intent = new Intent(ConversationActivity.this,ChatActivity.class);
				// 200：单人会话，201：群组会话
				if(conversationData.getConversationType()==Constants.MESSAGETYPE_USER){
					User user = new User();
					user.setName(conversationData.getRelativeName());
					user.setId(conversationData.getRelativeId());
					intent.putExtra("fromuser",  user);
				}else if (conversationData.getConversationType() == Constants.MESSAGETYPE_TROOP){
					Group  group = new Group();
					group.setGroupId(conversationData.getRelativeId());
					group.setGroupName(conversationData.getRelativeName());
					intent.putExtra("fromgroup",  group);
				}
				
				startActivity(intent);
				
			}
		});
		
		statusIconImageView = (ImageView) findViewById(R.id.status_icon);
		updateStateIcon();
		
	}

	private void initData() {
	}

	@Override
	public void getMessage(String msg) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		ConversationsDao conversationsDao = new ConversationsDao(getApplicationContext());
		mConversationList = conversationsDao.queryAll();
		Log.v("ConversationActivity", "onResume() mConversationList.size()="+mConversationList.size());
		mAdapter = new CustomConversationAdapter(this, 
                mConversationList);
        listView.setAdapter(mAdapter);
        if (statusIconImageView != null) {
			updateStateIcon();
		}
	}
	
	/**
	 * Maps the login user's state to a drawable; any other state leaves the icon showing the
	 * previous image or the layout's default.
	 */
	private void updateStateIcon() {
		// 更新状态图标
		int state = application.getLoginUser().getState();
		switch (state) {
		case Constants.USER_STATE_ONLINE:
			statusIconImageView
					.setImageResource(R.drawable.onlinestatus_online);
			break;
		case Constants.USER_STATE_LEAVE:
			statusIconImageView
					.setImageResource(R.drawable.onlinestatus_leave);
			break;
		case Constants.USER_STATE_HIDE:
			statusIconImageView
					.setImageResource(R.drawable.onlinestatus_invisible);
			break;

		default:
			break;
		}

	}
}
