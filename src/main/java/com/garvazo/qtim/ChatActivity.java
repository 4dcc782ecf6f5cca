/*
 * Shows one conversation, either with a single user or with a group, chosen by whichever of the
 * "fromuser" or "fromgroup" serializable extras is present. onCreate loads the stored messages for
 * that partner and message type into messageDataList, binds them to the list view through
 * CustomChatAdapter, and then sends an accept-group XML message through the client's output
 * thread. Sending text appends the message to the list, hands XML to the output thread, stores the
 * message with ChartmessageDao, and inserts or updates the conversation row. It then moves that
 * conversation to the front of the application's shared recent list. Server replies arrive in
 * getMessage, which switches on the XML command.
 */
package com.garvazo.qtim;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.garvazo.qtim.adapter.CustomChatAdapter;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.Group;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.data.ChatMessageData;
import com.garvazo.qtim.data.ConversationData;
import com.garvazo.qtim.database.DatabaseHelper;
import com.garvazo.qtim.db.ChartmessageDao;
import com.garvazo.qtim.db.ConversationsDao;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.message.ClientOutputThread;
import com.garvazo.qtim.util.XMLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseActivity {
	// 聊天消息列表
	private ListView chatListView;
	
	// 聊天框面板上的按钮
	private ImageButton ivPopUpImageButton;          //点击事件出现隐藏聊天画板
	private FrameLayout panelLayoutFrameLayout;      //按钮点击时，显示面板和表情的布局
	private FrameLayout faceLayoutFrameLayout;       //切换表情图片
	private ImageButton faceImageButton;             //切换表情图片按钮
	
	// 聊天画板面板上的按钮
	private GridView panelGridView;
	/**
	 * Rows for the tools grid. Each map holds an "itemImage" drawable id and an "itemText" label,
	 * which are the two keys the SimpleAdapter in onCreate binds.
	 */
	private ArrayList<HashMap<String, Object>> gridViewData;

	// 聊天表情面板上的按钮
	private GridView imageGridView;
	/**
	 * Rows for the face grid. Each map holds only an "itemImage" key.
	 */
	private ArrayList<HashMap<String, Object>> imageGridViewData;
	
	// 消息输入和发送按钮
	private EditText inputEditText;
	private Button sendButton;
	
	// 消息的数据
	private List<ChatMessageData> messageDataList;
	/**
	 * Built over the list returned by the history query, so any later change to messageDataList
	 * shows on screen only after notifyDataSetChanged is called on it.
	 */
	private CustomChatAdapter mAdapter;
	
	/**
	 * One of these two is expected to be non-null. Every choice below tests fromuser first and
	 * otherwise reads fromgroup, so leaving both extras unset fails at the title.
	 */
	private Group fromgroup;
	private User fromuser;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		
		initView();
		
		// Set before any listener can run; the send handler and getMessage reach the session id,
		// client and shared conversation list through it.
		application = (QTIMApplication) getApplicationContext();
		
			
		// messageDataList starts as a placeholder and is replaced by the stored history further
		// down, before the adapter is built. The send listener reads the field, so it sees the
		// replacement.
		messageDataList = new ArrayList<ChatMessageData>();
		gridViewData = new ArrayList<HashMap<String, Object>>();
		imageGridViewData = new ArrayList<HashMap<String, Object>>();
		
		fromuser = (User) getIntent().getSerializableExtra("fromuser");
		fromgroup = (Group) getIntent().getSerializableExtra("fromgroup");
		
		setLeftTextView(R.string.str_message);
		if(fromuser!=null){
			setMiddleTextView(fromuser.getName());;
		}else{
			setMiddleTextView(fromgroup.getGroupName());
		}
		
		setRightTextView(R.string.chat_history);
		setRightTextViewVisible(View.VISIBLE);
		chatListView = (ListView) findViewById(R.id.listView1);
		
		// 聊天框面板上的按钮
		ivPopUpImageButton = (ImageButton) findViewById(R.id.ivPopUp);
		panelLayoutFrameLayout = (FrameLayout) findViewById(R.id.panelLayout);
		faceLayoutFrameLayout = (FrameLayout) findViewById(R.id.faceimage);
		faceImageButton = (ImageButton) findViewById(R.id.switchButton);
		// 聊天画板面板上的按钮
		panelGridView = (GridView) findViewById(R.id.panel);
		// 聊天表情面板上按钮
		imageGridView = (GridView) findViewById(R.id.image);
		//发送模块
		inputEditText = (EditText) findViewById(R.id.input);
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String contentString = inputEditText.getText().toString();
				// Only an empty string is rejected; text made only of spaces is still sent.
				if (contentString == null || "".equals(contentString))
					return;

				// The sender id comes from parsing the session id as an int, so a non-numeric
				// session id makes parseInt throw before anything is shown or sent.
				ChatMessageData tempData = new ChatMessageData();
				
				// 设置数据列表中的参数
				tempData.setFromUserId(Integer.parseInt(application.getSessionID()));
				// The partner id is the group id for group chats and the user id otherwise. The
				// same fromuser test picks the message type two lines down and the storage keys
				// used further on.
				tempData.setRelativeId(fromuser==null?fromgroup.getGroupId():fromuser.getId());				
				tempData.setMessage(contentString);
				tempData.setMessageType(fromuser==null?Constants.MESSAGETYPE_TROOP:Constants.MESSAGETYPE_USER);
				tempData.setMySendMessage(true);
				long dateTaken = System.currentTimeMillis();										
				String datetime=DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTaken).toString();
				Log.v("ChatActivity","datetime : "+ datetime);
				tempData.setMessageTime(datetime);
				tempData.setAudioTimeLength(0);
				tempData.setType(Constants.TYPE_TEXT);

				// 将聊天数据添加到列表中
				messageDataList.add(tempData);
				// The list is updated, cleared and scrolled before the network send and the
				// database writes, so the message appears even when no output thread exists.
				mAdapter.notifyDataSetChanged();				
				inputEditText.setText("");				
				chatListView.setSelection(chatListView.getCount()-1);

				Client client = application.getClient();
				ClientOutputThread out =  client.getClientOutputThread();
				// With no output thread the text is neither sent nor queued, but it is still
				// stored below. The user branch builds a direct text message, and the other branch
				// builds a group text message for the group id.
				if(fromuser!=null&&out!=null){
					String	xmlMessage =XMLUtils.createTextMessageXML(application.getSessionID(), fromuser==null?fromgroup.getGroupId():fromuser.getId(), contentString);
					System.out.println("send message"+xmlMessage);
					out.setMsg(xmlMessage);
				}else if(out!=null){
					String	xmlMessage =XMLUtils.createGroupTextMessageXML(application.getSessionID(), fromgroup.getGroupId(), contentString);
					System.out.println("send message"+xmlMessage);
					out.setMsg(xmlMessage);
				}
				
				// The message is stored after the send step whether or not anything was handed to
				// the output thread.
				ChartmessageDao messageDao = new ChartmessageDao(getApplicationContext());			
				messageDao.insert(tempData);
				
				ConversationsDao conDao=new ConversationsDao(getApplicationContext());
				int relativeId=fromuser==null?fromgroup.getGroupId():fromuser.getId();
				int type=fromuser==null?Constants.MESSAGETYPE_TROOP:Constants.MESSAGETYPE_USER;
				ConversationData conversationData=new ConversationData();
				// The conversation record carries the same text and timestamp string as the
				// message. Its unread count is 0 because the user wrote it.
				conversationData.setConversationLastMessageTime(new Date());
				//对方或群组的ID
				conversationData.setRelativeId(relativeId);
				//聊天类型，是群聊还是单聊
				conversationData.setConversationType(type);
				conversationData.setRelativeName(fromuser==null?fromgroup.getGroupName():fromuser.getName());
				conversationData.setLastMessage(contentString);
				conversationData.setConversationIconId(R.drawable.icon);
				conversationData.setDate(datetime);
				conversationData.setUnReadCnt(0);				
					
				// There is one conversation row per (relativeId, type) pair. An existing row only
				// gets the new text and time, while a missing one is inserted from the record
				// built above.
				if(conDao.hasExisted(relativeId,type)){
						Log.v("ChatActivity","hasExisted ---true update() relativeId="+relativeId+",type="+type);
						conDao.update(relativeId,type,contentString,datetime);
					}else{
						Log.v("ChatActivity","hasExisted ---false insert() relativeId="+relativeId+",type="+type);
						conDao.insert(conversationData);
					}	
				// remove uses the list's equality test for ConversationData. addFirst then puts
				// this conversation at the head of the shared recent list, and notifying the
				// shared adapter redraws whatever screen shows that list.
				application.getmRecentConversationList().remove(conversationData);
				application.getmRecentConversationList().addFirst(conversationData);
				
				application.getConversationAdapter().notifyDataSetChanged();			
			}
		});
		
		// Only afterTextChanged acts. It switches the send button between two background drawables
		// depending on whether the input is empty.
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString()!=null&&!"".equals(s.toString())){					
					sendButton.setBackgroundResource(R.drawable.chat_bottombar_btn_bg);
				}else{
					sendButton.setBackgroundResource(R.drawable.chat_bottombar_btn_untuch);
				}
				
			}
		});
		
		// 聊天画板面板上添加内容
		initGridViewData();
		// Binds the "itemImage" and "itemText" keys to the image and text views of
		// chat_panel_item, in that order.
		SimpleAdapter adapter = new SimpleAdapter(this, gridViewData,
				R.layout.chat_panel_item, new String[] { "itemImage",
						"itemText" }, new int[] { R.id.imageView1,
						R.id.textView1 });
		panelGridView.setAdapter(adapter);
		// panelGridView的监听
		panelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tool tap only shows its label, looked up in gridViewData by the tapped
				// position.
				Toast.makeText(ChatActivity.this,
						gridViewData.get(position).get("itemText").toString(),
						Toast.LENGTH_SHORT).show();
			}
		});

		// 聊天表情面板上添加内容
		initImageGridViewData();
		SimpleAdapter adapterimage = new SimpleAdapter(this, imageGridViewData,
				R.layout.chat_image_item, new String[] { "itemImage" },
				new int[] { R.id.imageView1 });
		imageGridView.setAdapter(adapterimage);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For a SimpleAdapter the row id equals the position, so this toast shows the
				// index of the tapped face.
				Toast.makeText(getApplicationContext(), id + "",
						Toast.LENGTH_SHORT).show();
			}
		});

		// 按钮添加事件响应
		ivPopUpImageButton.setOnClickListener(new View.OnClickListener() {
//切换面板的显示和隐藏
			@Override
			public void onClick(View v) {
				// Each tap flips the tools panel between GONE and VISIBLE.
				if (panelLayoutFrameLayout.getVisibility() == View.GONE) {
					panelLayoutFrameLayout.setVisibility(View.VISIBLE);
				} else {
					panelLayoutFrameLayout.setVisibility(View.GONE);
				}

			}
		});
		
		faceImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//切换表情面板的显示和隐藏
				if (faceLayoutFrameLayout.getVisibility() == View.GONE) {
					faceLayoutFrameLayout.setVisibility(View.VISIBLE);
				} else {
					faceLayoutFrameLayout.setVisibility(View.GONE);
				}
				
			}
		});
	
		//查询所有的历史记录
			ChartmessageDao messageDao = new ChartmessageDao(getApplicationContext());
			// Loads the stored history for the partner id and message type, replacing the
			// placeholder list. The adapter built next displays this list object.
			messageDataList=messageDao.query(fromuser==null?fromgroup.getGroupId():fromuser.getId(), fromuser==null?Constants.MESSAGETYPE_TROOP:Constants.MESSAGETYPE_USER);
			Log.v("ChatActivity","messageDao messageDataList.size()="+messageDataList.size());		
			
			
			mAdapter = new CustomChatAdapter(this, messageDataList);
			chatListView.setAdapter(mAdapter);
			
			// Both branches send an accept-group message with the same fixed text and differ only
			// in the id passed: the user id in a one-to-one chat, the group id otherwise. Nothing
			// is sent when the output thread is null.
			Client client = application.getClient();
			ClientOutputThread out =  client.getClientOutputThread();
			if(fromuser!=null&&out!=null){		
			String	xmlMessage =XMLUtils.createAcceptGroupMessageXML(application.getSessionID(),fromuser==null?fromgroup.getGroupId():fromuser.getId(),"测试群组消息");
			System.out.println("send message"+xmlMessage);
			out.setMsg(xmlMessage);
			}else if(out!=null){
				String	xmlMessage =XMLUtils.createAcceptGroupMessageXML(application.getSessionID(),fromgroup.getGroupId(),"测试群组消息");
				System.out.println("send message"+xmlMessage);
				out.setMsg(xmlMessage);
					}
		}
		
	@Override
	protected void handlerBtnRightTextView() {
		super.handlerBtnRightTextView();
		Intent intent =new Intent(this, ChatHistoryActivity.class);
		
		if (fromuser!=null) {
			intent.putExtra("fromuser",fromuser);
		}else if(fromgroup!=null){
			intent.putExtra("fromgroup", fromgroup);
		}
		startActivity(intent);
	}
	
	/**
	 * Seven tool entries in grid order; the last two share the video drawable.
	 */
	private void initGridViewData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_photo);
		map.put("itemText", "图片");
		gridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_camera);
		map.put("itemText", "拍照");
		gridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_location);
		map.put("itemText", "位置");
		gridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_paint);
		map.put("itemText", "涂鸦");
		gridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_voice);
		map.put("itemText", "语音对讲");
		gridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_video);
		map.put("itemText", "视频通话");
		gridViewData.add(map);
		
		map=new HashMap<String,Object>();
		map.put("itemImage", R.drawable.chat_tool_video);
		map.put("itemText","发送文件");
		gridViewData.add(map);
	}

	/**
	 * Seven image-only entries, reusing the tool drawables in the same order.
	 */
	private void initImageGridViewData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_photo);
		imageGridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_camera);
		imageGridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_location);
		imageGridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_paint);
		imageGridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_voice);
		imageGridViewData.add(map);

		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_video);
		imageGridViewData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("itemImage", R.drawable.chat_tool_video);
		imageGridViewData.add(map);
	}

	
	@Override
	public void getMessage(String msg) {
		String cmd=XMLUtils.getCMD(msg);
		Log.i("tag","cmd============"+cmd	);
		 if("groupMsg".equals(cmd)){
			 Toast.makeText(getApplicationContext(), "群组消息发送成功", Toast.LENGTH_SHORT).show();
		}else if("sendMsg".equals(cmd)){
			Toast.makeText(getApplicationContext(), "消息发送成功", Toast.LENGTH_SHORT).show();	
		}else if("fetchMsg".equals(cmd)){
			ChatMessageData chatMessageData=XMLUtils.getChatMessageResult(msg);	
			// fetchMsg is handled only in one-to-one chats; in a group chat the parsed message is
			// dropped.
			if(fromuser!=null){
			// A sender id equal to the partner's id, or equal to 0, counts as from this partner.
			// For example, with partner 7, messages from 7 or 0 are shown, while one from 9 only
			// raises a toast.
			if(chatMessageData.getFromUserId()==fromuser.getId()||chatMessageData.getFromUserId()==0){//好友发过来的消息
				//显示
				chatMessageData.setFromUserName(fromuser==null?fromgroup.getGroupName():fromuser.getName());
				chatMessageData.setMessageType(fromuser==null?Constants.MESSAGETYPE_TROOP:Constants.MESSAGETYPE_USER);
				chatMessageData.setMySendMessage(false);
				chatMessageData.setAudioTimeLength(0);
				chatMessageData.setType(Constants.TYPE_TEXT);
				// The message is appended only to the on-screen list; this method writes nothing
				// to the database.
				messageDataList.add(chatMessageData);			
				mAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatListView.getCount()-1);
			}else{
				// Messages from another sender are not added to this list; the user only gets a
				// toast.
				chatMessageData.setFromUserName(fromuser==null?fromgroup.getGroupName():fromuser.getName());
				chatMessageData.setMessageType(fromuser==null?Constants.MESSAGETYPE_TROOP:Constants.MESSAGETYPE_USER);
				chatMessageData.setMySendMessage(false);
				chatMessageData.setAudioTimeLength(0);
				chatMessageData.setType(Constants.TYPE_TEXT);
				Toast.makeText(this, "您有新的消息", Toast.LENGTH_SHORT).show();
				}
			}
					
		}
	
	}

	private DatabaseHelper databaseHelper = null;
	private Dao<ChatMessageData, Integer> messageDao = null;
	private QTIMApplication application;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first hides the tools panel when it is open, and only the next press leaves the
		// screen. The face panel is not checked.
		if (panelLayoutFrameLayout.getVisibility() == View.VISIBLE) {
			panelLayoutFrameLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
}
