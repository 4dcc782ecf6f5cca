/*
 * Lists the stored messages of one user or group conversation, chosen by the "fromuser" or
 * "fromgroup" extra, and lets the user export or delete them. onCreate reads the extras, then
 * initDataBase queries the ORMLite DAO obtained through a lazily created DatabaseHelper, and the
 * adapter is built over the resulting list. Export writes that list to a text file in external
 * storage, and delete removes the same rows from the database before emptying the list. onDestroy
 * releases the helper.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.garvazo.qtim.adapter.CustomViewHistoryAdapter;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.Group;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.data.ChatMessageData;
import com.garvazo.qtim.database.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatHistoryActivity extends BaseActivity {

	private ListView listViewHistoryListView;

	private CustomViewHistoryAdapter adapter;

	private List<ChatMessageData> messageDataList;

	private DatabaseHelper databaseHelper = null;

	private Dao<ChatMessageData, Integer> messageDao = null;

	private Button buttonExport;

	private Button buttonDelete;

	private Group fromgroup;

	private User fromuser;

	private QTIMApplication application;
	
	/**
	 * One listener serves both buttons and chooses the action by the clicked view's id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonExport:

				FileOutputStream fos = null;
				try {
					// The file sits at the root of external storage, is named after the partner
					// with ".txt" added, and is replaced if it exists, so each export holds only
					// the current list.
					File path = Environment.getExternalStorageDirectory();
					File file = new File(path, fromuser != null ? fromuser
							.getName() + ".txt" : fromgroup.getGroupName()+ ".txt");
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fos = new FileOutputStream(file);
					// Each message becomes two lines: a header of sender name, two spaces and
					// time, then the message text. Own messages use the logged-in user's name and
					// others the stored sender name, so sender A at time T writing "hi" gives "A
					// T" and then "hi". getBytes uses the platform default charset.
					for (ChatMessageData chatMessageData : messageDataList) {
						String filename = chatMessageData.isMySendMessage() ?
								application.getLoginUser()
								.getName()	+ "  "
								+ chatMessageData.getMessageTime()

								: chatMessageData.getFromUserName() + "  "
										+ chatMessageData.getMessageTime();

						fos.write(filename
								.getBytes());
						fos.write(System.getProperty("line.separator")
								.getBytes());
						fos.write(chatMessageData.getMessage().getBytes());
						fos.write(System.getProperty("line.separator")
								.getBytes());

					}
					fos.flush();
					fos.close();
					Toast.makeText(ChatHistoryActivity.this,"导出聊天记录成功",Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(ChatHistoryActivity.this,"导出聊天记录失败",Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(ChatHistoryActivity.this,"导出聊天记录失败",Toast.LENGTH_SHORT).show();
				} finally {
					// Released also when a write fails; closing twice does nothing.
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				break;
			case R.id.buttonDelete:
				
				// 删除数据库内容和列表内容
				if (!deleteDatabase()) {
					Toast.makeText(ChatHistoryActivity.this,"删除聊天记录失败",Toast.LENGTH_SHORT).show();
					break;
				}
				messageDataList.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(ChatHistoryActivity.this,"删除聊天记录成功",Toast.LENGTH_SHORT).show();
				break;

			}
		}

		// ORMLite deletes the rows matching the ids in messageDataList, so only the loaded
		// conversation's messages are removed. The DAO is fetched on first use, and an
		// SQLException is reported as false.
		private boolean deleteDatabase() {

			try {
				if (messageDao == null)
					messageDao = getHelper().getChatMessageDataDao();
				messageDao.delete(messageDataList);
				
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chathistory);
		application= (QTIMApplication) getApplication();
		fromuser=(User) getIntent().getSerializableExtra("fromuser");	
		fromgroup=(Group) getIntent().getSerializableExtra("fromgroup");	
		initView();
		
		setMiddleTextView(R.string.chat_history);
		if (fromuser != null) {
			setLeftTextView(fromuser.getName());
		}else if(fromgroup!=null){
			setLeftTextView(fromgroup.getGroupName());
		}

		// An empty list exists first so the adapter has one even when initDataBase finds neither
		// extra or its query fails. On success initDataBase replaces it before the adapter is
		// built.
		messageDataList = new ArrayList<ChatMessageData>();
		initDataBase();
		listViewHistoryListView = (ListView) findViewById(R.id.listViewHistory);
		adapter = new CustomViewHistoryAdapter(this, messageDataList);
		listViewHistoryListView.setAdapter(adapter);
		listViewHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						

					}
				});
		buttonExport = (Button) findViewById(R.id.buttonExport);
		buttonExport.setOnClickListener(listener);
		buttonDelete = (Button) findViewById(R.id.buttonDelete);
		buttonDelete.setOnClickListener(listener);

	}

	/**
	 * Filtering on both relativeId and messageType keeps user and group conversations apart. For
	 * example, user 5 and group 5 return different messages.
	 */
	private void initDataBase() {

		try {
			if (messageDao == null)
				messageDao = getHelper().getChatMessageDataDao();
			if (fromuser != null) {
				// Ordered by id ascending. If neither extra is set, or the query throws, the list
				// stays empty; a failed query is told to the user.
				messageDataList = messageDao.queryBuilder().orderBy("id", true)
						.where().eq("relativeId", fromuser.getId()).and().eq("messageType", Constants.MESSAGETYPE_USER).query();
			}else if(fromgroup!=null){
				messageDataList = messageDao.queryBuilder().orderBy("id", true)
						.where().eq("relativeId", fromgroup.getGroupId()).and().eq("messageType", Constants.MESSAGETYPE_TROOP).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Toast.makeText(this,"读取聊天记录失败",Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Created on first use and kept until onDestroy releases it; both loading and deleting obtain
	 * the DAO through it.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	@Override
	public void getMessage(String msg) {

		
	}

}
