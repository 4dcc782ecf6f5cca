/*
 * Shows a four-page contacts screen (departments, groups, a third page and the phone's address
 * book) as pre-inflated views in a ViewPager, with tabs and a strip of indicator bars kept in step
 * with the selected page. On create it asks for the department list. Replies come in through
 * getMessage: a worker thread parses the departments, then one member request per department is
 * sent, each only after the previous reply, and a group request follows the last one. Every list
 * update is posted to a Handler, which builds or refreshes the department tree and the group list
 * on the main thread and, on first login, saves departments and users to the database.
 * Long-pressing a department row builds a context menu whose choice sends a follow request for one
 * user or for a whole department.
 */
package com.garvazo.qtim;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvazo.qtim.adapter.CustomTroopAdapter;
import com.garvazo.qtim.adapter.TongxunluAdapter;
import com.garvazo.qtim.adapter.TreeViewAdapter;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.ContactInfo;
import com.garvazo.qtim.bean.Department;
import com.garvazo.qtim.bean.DepartmentResult;
import com.garvazo.qtim.bean.GroupResult;
import com.garvazo.qtim.call.CallSmsSafeService;
import com.garvazo.qtim.db.DepartmentDao;
import com.garvazo.qtim.db.NewUsersDao;
import com.garvazo.qtim.db.UsersDao;
import com.garvazo.qtim.util.ContactUtils;
import com.garvazo.qtim.util.XMLUtils;
import com.garvazo.qtim.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 通讯录界面，包括部门、群组、常用联系人以及手机通讯录 */
public class ContactsActivity extends BaseActivity {
    
    private static final String TAG = "ContactsActivity";
	private ViewPager viewPager;
	
	/**
	 * Phone contacts loaded in onCreate; the address-book adapter and ContactOnItemClickedListener
	 * both index this same list, so a row position maps straight to an entry.
	 */
	private List<ContactInfo> contactInfos;
	/**
	 * One indicator bar per page, in the same order as list; onPageSelected recolors them.
	 */
	private ImageView[] imageViews;
	private ImageView imageView;
	
	private LayoutInflater inflater;
	/**
	 * The four page views in page order; the pager adapter indexes it by position, and the tab
	 * listener's indexes 0 to 3 refer to this order.
	 */
	private ArrayList<View> list;
	private View departmentView;
	private View groupView;
	private View usuallyView;
	private View tongxunluView;
	
	private TextView departmentTab;
	private TextView troopTab;
	private TextView usuallyTab;
	private TextView tongxunluTab;
	
	private ExpandableListView expandableListView;
	private TextView noTroopView;
	private ListView troopListView;
	private ListView tongxunluListView;
	// 创建一个悬浮对话框
    private TextView tongxunluDialogText = null;
    // 创建触摸滚动条对象
    private SideBar tongxunluIndexBar = null;
    // 使用WindowManager来管理View
    private WindowManager mWindowManager = null;
    
    /**
     * Group count from the latest group reply, 0 when that reply has no group list; left as it was
     * when the reply cannot be parsed.
     */
    private int number = 0;
    /**
     * Null until the first department update; later updates reuse it through setData, so the
     * tree's listeners are attached only once.
     */
    private TreeViewAdapter mAdapter = null;
    private Department department;
    /**
     * Replaced by mdepartThread with the parsed department reply; each member reply then fills
     * users into its departments in place.
     */
    private DepartmentResult departmentResult;
    private GroupResult groupResult;
    private QTIMApplication application;
    
	public static final String SER_KEY = "com.garvazo.qtim.ser";
	
    /**
     * The raw department reply, handed from getMessage to mdepartThread, which reads it once when
     * it runs.
     */
    private String mMsg = null;
    /**
     * Member requests still to send and the index of the next one; mIndex equal to the list size
     * means every request has gone out.
     */
    private ArrayList<String> mReqList = new ArrayList<String>();
    private int mIndex = 0;
    
    /**
     * Tags of the long-pressed row, read later by onContextItemSelected: mChildId is -1 for a
     * department row, otherwise the child position; mGroupId is the department's position in
     * mMenuDepartList.
     */
    private int mChildId;
    private int mGroupId;
    // The departments of the list whose row was long pressed: the top list's or a sub-department's.
    private ArrayList<Department> mMenuDepartList;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		
		application = (QTIMApplication) getApplication();
		// The request goes out before any view exists; its reply only reaches the views through
		// handler messages, which run on the main thread, so they cannot be handled before
		// onCreate finishes.
		out.setMsg(XMLUtils.createDepartmentRequestXML(application
				.getSessionID()));
		Intent service = new Intent(this, CallSmsSafeService.class);
		startService(service);
		application = (QTIMApplication) getApplication();
		departmentResult = new DepartmentResult();
		// getSerializableExtra gives null when the extra is absent; the field is replaced when a
		// group reply arrives.
		groupResult = (GroupResult) this.getIntent().getSerializableExtra(
				"groupResult");
		initView();
		setLeftTextViewVisible(View.INVISIBLE);
		setRightTextViewVisible(View.INVISIBLE);
		setMiddleTextView(R.string.contact);
		
		/** 通讯录功能 */
		// 对Viewpager进行初始化
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		inflater = getLayoutInflater();
		list = new ArrayList<View>();

		departmentView = inflater.inflate(R.layout.contact_department, null);
		groupView = inflater.inflate(R.layout.contact_troop, null);
		usuallyView = inflater.inflate(R.layout.usually, null);
		tongxunluView = inflater.inflate(R.layout.tongxunlu, null);
		list.add(departmentView);
		list.add(groupView);
		list.add(usuallyView);
		list.add(tongxunluView);

		// 加小白点
		imageViews = new ImageView[list.size()];
		LinearLayout groupSign = (LinearLayout) findViewById(R.id.viewGroupSign);
		// 获得屏幕的宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(ContactsActivity.this);
			// 动态设置每小方块的宽度为屏幕的宽度除以小方块个数
			imageView.setLayoutParams(new ViewGroup.LayoutParams(width / list.size(), 6));
			imageView.setPadding(10, 0, 0, 0);
			imageViews[i] = imageView;
			// The pager starts on page 0, so the first bar begins as the current one.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.slidetab_slider_current);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.slidetab_slider);
			}

			groupSign.addView(imageView);

		}

		contactInfos = ContactUtils.getContactInfo(this);
		application.setContacts(contactInfos);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		tongxunluListView = (ListView) tongxunluView
				.findViewById(R.id.tongxunlu);
		// The adapter gets the same list that the click listener reads, keeping row positions and
		// entries aligned.
		tongxunluListView.setAdapter(new TongxunluAdapter(this, contactInfos));
		tongxunluListView.setOnItemClickListener(new ContactOnItemClickedListener());
		// 通讯录的快速查找
		tongxunluIndexBar = (SideBar) tongxunluView.findViewById(R.id.sideBar);
		tongxunluIndexBar.setListView(tongxunluListView);
		// The side bar shows its index text in this view, which is added as a separate window over
		// the activity rather than into the layout.
		tongxunluDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		tongxunluDialogText.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the overlay never takes input away from the list
		// below it.
		android.view.WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// A view added to the WindowManager stays attached until removeView is called, which
		// onDestroy does.
		mWindowManager.addView(tongxunluDialogText, lp);
		tongxunluIndexBar.setTextView(tongxunluDialogText);
		viewPager.setAdapter(new CustomContactAdapter());
		viewPager.setOnPageChangeListener(new CustomContactListener());
		departmentTab = (TextView) findViewById(R.id.tab_department);
		troopTab = (TextView) findViewById(R.id.tab_group);
		usuallyTab = (TextView) findViewById(R.id.tab_usually);
		tongxunluTab = (TextView) findViewById(R.id.tab_tongxunlu);
		departmentTab.setOnClickListener(listener);
		troopTab.setOnClickListener(listener);
		usuallyTab.setOnClickListener(listener);
		tongxunluTab.setOnClickListener(listener);
	}

	// 点击tab
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab selects the page at its position in list.
			switch (v.getId()) {
			case R.id.tab_department:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tab_group:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tab_usually:
				viewPager.setCurrentItem(2);
				break;
			case R.id.tab_tongxunlu:
				viewPager.setCurrentItem(3);
				break;
			}

		}
	};

	/** 滑动view */
	class CustomContactAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Pages are keyed by the view objects themselves, so an identity check is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/** 监听view后触发 */
	class CustomContactListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.slidetab_slider_current);

				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.slidetab_slider);
				}
			}
		}

	}
	
	
/*********************通讯录功能****************************/

	/**点击进入联系人详情*/
	public class ContactOnItemClickedListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Toast.makeText(getApplicationContext(), "clicked" + contactInfos.get(position), Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent(ContactsActivity.this, ConstantsInfoActivity.class);
			mIntent.putExtra("name", contactInfos.get(position).getName() == null ? "" :contactInfos.get(position).getName() );
			mIntent.putExtra("company", contactInfos.get(position).getCompany() == null ? "" :contactInfos.get(position).getCompany());
			mIntent.putExtra("department", contactInfos.get(position).getRegion() == null ? "" : contactInfos.get(position).getRegion());
			mIntent.putExtra("job",contactInfos.get(position).getJob() == null ? "" : contactInfos.get(position).getJob() );
			mIntent.putExtra("number", contactInfos.get(position).getPhoneList().get(0).number == null ? "" : contactInfos.get(position).getPhoneList().get(0).number);
			
			
			startActivity(mIntent);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 删除离开后的字母显示View
		if (mWindowManager != null && tongxunluDialogText != null)
			mWindowManager.removeView(tongxunluDialogText);
	}

	
	/*********************部门功能****************************/
	
	public static final int UPDATE_GROUP_LIST = 0;
	public static final int UPDATE_DEPART_LIST = 1;

	@Override
	public void getMessage(String msg) {
		String cmd = XMLUtils.getCMD(msg);
		if("depart".equals(cmd)) {
			mMsg = msg;
			// Parsing the department list happens off the caller's thread in mdepartThread.
			mdepartThread.start();
		} else if("departMember".equals(cmd)) {
			// The reply's department is matched by id against the tree held in departmentResult,
			// and only its user list is copied over.
			Department received = XMLUtils.getDepartment(msg);
			Log.v(TAG, "Constants.DEPARTMEMBERCMD received depart id="+received.getDepartmentId()+", name="+received.getDepartmentName());
			Department department = XMLUtils.getIndicateDepart(departmentResult.getDepartments(), received.getDepartmentId());
			if(department != null) {
				Log.v(TAG, "Constants.DEPARTMEMBERCMD indicate depart id="+department.getDepartmentId()+", name="+department.getDepartmentName());
				department.setUsers(received.getUsers());
			} else {
				Log.v(TAG, "Constants.DEPARTMEMBERCMD indicate depart=null");
			}
			// Republishes and refreshes after every member reply, so the tree fills in one
			// department at a time.
			application.setDepartmentResult(departmentResult);
			handler.sendEmptyMessage(UPDATE_DEPART_LIST);
			// With three requests: the thread sends request 0 (mIndex 1); reply one sends request
			// 1 (mIndex 2); reply two sends request 2 (mIndex 3, equal to size) plus the group
			// request; reply three sends nothing.
			if(mIndex < mReqList.size()) {
				Log.v(TAG, "send departMember req mIndex="+mIndex);
				out.setMsg(mReqList.get(mIndex++));
				if(mIndex == mReqList.size()) {
					// 部门成员请求发送完毕后，请求群组列表
					try {
						// Blocks the calling thread for 100 ms between the last member request and
						// the group request.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.v(TAG, "send -----Constants.GROUPCMD");
					out.setMsg(XMLUtils.createGroupRequestXML(application
							.getSessionID()));
				}
			}
		} else if("group".equals(cmd)) {
			Log.v(TAG, "receive -----Constants.GROUPCMD");
			// number stays unchanged when the reply cannot be parsed.
			groupResult = XMLUtils.getGroupResult(msg);
			if (groupResult != null) {
				if (groupResult.getGroups() == null) {
					number = 0;
				} else {
					number = groupResult.getGroups().size();
				}
			}
			// The group list refresh is posted whether or not the reply reports success.
			if (groupResult != null && groupResult.isSuccess()) {
				handler.sendEmptyMessage(UPDATE_GROUP_LIST);
			} else {
				handler.sendEmptyMessage(UPDATE_GROUP_LIST);
			}
		} else if("groupMember".equals(cmd)) {
			// 群组成员消息在此不处理
		} else if("addTracked".equals(cmd)) {
			// Only logs one of two messages depending on the result; nothing else changes.
			boolean isSuc = XMLUtils.getResult(msg);
			if(isSuc) {
				Log.v(TAG, "\u6dfb\u52a0\u5173\u6ce8\u6210\u529f\uff01");
			} else {
				Log.v(TAG, "\u6dfb\u52a0\u5173\u6ce8\u5931\u8d25\uff01");
			}
		}
	}

	/**
	 * Runs once per start with whatever mMsg holds at that moment.
	 */
	private Thread mdepartThread = new Thread() {
		public void run() {
			String msg = mMsg;
			if(msg == null) {
				Log.e(TAG, "mdepartThread msg  is null!");
				return;
			}
			// If the reply is not a success or has no departments, nothing is sent, so neither
			// member nor group requests follow.
			departmentResult = XMLUtils.getDepartmentResult(msg);

			if (departmentResult != null && departmentResult.isSuccess()
					&& departmentResult.getDepartments() != null) {
				XMLUtils.init();
				// Shows the departments before any member list has arrived.
				handler.sendEmptyMessage(UPDATE_DEPART_LIST);
				mReqList.clear();
				mIndex = 0;
				XMLUtils.getDepartMemberReq(mReqList, departmentResult.getSessionID(), departmentResult.getDepartments());
				Log.v(TAG, "send departMember req mIndex="+mIndex);
				// Only the first request is sent here. getMessage sends each later one when the
				// previous reply arrives. With no department at all, the group list is asked for
				// at once.
				out.setMsg(mReqList.isEmpty() ? XMLUtils.createGroupRequestXML(application
						.getSessionID()) : mReqList.get(mIndex++));
			}
		}
	};

	// 更新群组和部门列表的消息处理
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so this runs there even
		// when the message was posted from mdepartThread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_GROUP_LIST: // 显示群列表
				troopListView = (ListView) groupView
						.findViewById(R.id.troop_list);
				noTroopView = (TextView) groupView.findViewById(R.id.no_group);
				// With no groups the placeholder is shown and the list keeps any earlier adapter.
				if (groupResult.getGroups() == null
						|| groupResult.getGroups().size() == 0) {
					noTroopView.setVisibility(View.VISIBLE);
				} else {
					troopListView
							.setAdapter(new CustomTroopAdapter(
									ContactsActivity.this, groupResult
											.getGroups()));
				}
				// position indexes groupResult's group list, which is the list given to the
				// adapter.
				troopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(ContactsActivity.this,
								ChatActivity.class);
						intent.putExtra("fromgroup", (Serializable) groupResult
								.getGroups().get(position));
						startActivity(intent);
					}
				});
				troopListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(ContactsActivity.this,GroupMemberActivity.class);
								Toast.makeText(getApplicationContext(), "\u957f\u6309\u4e86\u8054\u7cfb\u4eba",
			                            Toast.LENGTH_SHORT).show();
								intent.putExtra("group",
										(Serializable) groupResult.getGroups()
												.get(position));
								startActivity(intent);
								// Returning false leaves the long press unconsumed.
								return false;
							}
						});
				break;
			case UPDATE_DEPART_LIST:
				// Later updates only swap the data in; the else branch sets up the list and its
				// listeners the first time.
				if (mAdapter != null) {
					mAdapter.setData(departmentResult.getDepartments());
				} else {
					expandableListView = (ExpandableListView) departmentView
							.findViewById(R.id.expandableListView);
					mAdapter = new TreeViewAdapter(ContactsActivity.this,
							departmentResult.getDepartments());
					mAdapter.setView(null);
					mAdapter.setParentView(null);
					expandableListView.setAdapter(mAdapter);
					expandableListView
							.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

								public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
									// Children of a department list its sub-departments first,
									// then its users.
									NewUsersDao dao = new NewUsersDao(getApplicationContext());
									Department dept = departmentResult.getDepartments().get(groupPosition);
									// 子项中排在前面的是子部门，用户位置需减去子部门数
									int userPosition = childPosition - dept.getSubDepartList().size();
									// A sub-department row holds no user.
									if (userPosition < 0) {
										return false;
									}
									dao.insert(dept.getUsers().get(userPosition));
									Intent intent = new Intent(ContactsActivity.this,
											ChatActivity.class);
									intent.putExtra("fromuser",
											(Serializable) dept.getUsers().get(userPosition));
									startActivity(intent);
									return false;
								}
							});
					// One listener serves both the top list and, through the adapter, the nested
					// sub-department lists.
					View.OnCreateContextMenuListener menuListener = new View.OnCreateContextMenuListener() {
						
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v,
								ContextMenu.ContextMenuInfo menuInfo) {
					 		// These tags are set on every row view by the adapter.
					 		// v is the list itself; the pressed row is the menu info's target view.
					 		View row = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).targetView;
					 		// A row without them is a nested sub-department list, whose own
					 		// listener has already built the menu for the row pressed in it.
					 		if (row.getTag(R.string.str_child_id) == null) {
					 			return;
					 		}
					 		// The list is taken from the adapter of the list that was pressed, so
					 		// mGroupId indexes the right level of the tree.
					 		mMenuDepartList = ((TreeViewAdapter) ((ExpandableListView) v).getExpandableListAdapter()).getDepartList();
					 		mChildId = (Integer)row.getTag(R.string.str_child_id);
				            mGroupId = (Integer)row.getTag(R.string.str_group_id);
				            // Item 0 follows a whole department, item 1 a single user.
				            if(mChildId == -1) {
				            	menu.add(0, 0, 0, "\u5173\u6ce8\u90e8\u95e8\u6240\u6709");
				            } else {
				            	menu.add(0, 1, 0, "\u5173\u6ce8\u597d\u53cb");
				            }
				            // Item 3 has no case in onContextItemSelected, so choosing it sends
				            // nothing.
				            menu.add(0, 3, 0, "\u5173\u95ed");
						}
					};
					expandableListView.setOnCreateContextMenuListener(menuListener);
					// Nested sub-department lists get the same listener, so long-pressing inside
					// them fills the same fields.
					mAdapter.setDescendantsMenuListener(menuListener);
					expandableListView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        public boolean onItemLongClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            System.out.println("\u957f\u6309\u4e86\u8054\u7cfb\u4eba");
                            Log.v("TAG", "onItemLongClick position = "
                                    + position + " , id=" + id);
                            // Returning false leaves the long press unconsumed, which lets the
                            // list go on to build the context menu above.
                            return false;
                        }
                    });
				}
				break;
			}
			// The flag is cleared after the first save, so later messages skip it.
			SharedPreferences sp = getSharedPreferences("first_login", MODE_PRIVATE);
			boolean is_firstime = sp.getBoolean("is_firsttime", true);
			
			// 第一次登录时保存部门和用户，然后将第一次登录设为false
			// The group list is requested after the last member request, so its reply comes after
			// every member list is in.
			if(is_firstime && msg.what == UPDATE_GROUP_LIST) {
				DepartmentDao dao = new DepartmentDao(getApplicationContext());
				UsersDao udao = new UsersDao(getApplicationContext());
				XMLUtils.saveDepartments(dao, departmentResult.getDepartments());
				XMLUtils.saveUsers(udao, departmentResult.getDepartments());
				SharedPreferences.Editor et = sp.edit();
				et.putBoolean("is_firsttime", false);
				// commit writes the preference synchronously before the handler returns.
				et.commit();
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Uses childPosition directly as an index into the department's users, then records that user
	 * and opens a chat with it.
	 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {

		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			NewUsersDao dao = new NewUsersDao(getApplicationContext());
			dao.insert(departmentResult.getDepartments().get(groupPosition)
					.getUsers().get(childPosition));
			Intent intent = new Intent(ContactsActivity.this,
					ChatActivity.class);
			intent.putExtra(
					"fromuser",
					(Serializable) departmentResult.getDepartments()
							.get(groupPosition).getUsers().get(childPosition));
			startActivity(intent);
			return false;
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Toast.makeText(this, "menu item selected", Toast.LENGTH_SHORT).show();
		ArrayList<Integer> arraylist = new ArrayList<Integer>();
		switch(item.getItemId()) {
		case 0: // 关注部门全部人员
			List<Department> departList = mMenuDepartList;
			// Every user of that department, in list order, goes into the request.
			Department dept = departList.get(mGroupId);
			for(int i = 0; i<dept.getUsers().size(); i++) {
				int userId = dept.getUsers().get(i).getId();
				arraylist.add(userId);
			}
			out.setMsg(XMLUtils.createContactsConcernRequestXML(application
					.getSessionID(), arraylist));
			break;
		case 1: // 关注部门中1个成员
			// 子项中排在前面的是子部门，用户位置需减去子部门数
			Department parent = mMenuDepartList.get(mGroupId);
			// With 3 sub-departments and mChildId 4, the user taken is index 1 of the department's
			// users.
			int userId = parent.getUsers().get(mChildId - parent.getSubDepartList().size()).getId();
			arraylist.add(userId);
			out.setMsg(XMLUtils.createContactsConcernRequestXML(application
					.getSessionID(), arraylist));
			break;
		}
		
		
		// After the request is sent, the item is still passed on to the default handling.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * The three methods open the same activity and differ only in the "type" extra: "D", "U" or
	 * "N".
	 */
	public void usuallydepartment(View view){
		Toast.makeText(getApplicationContext(), "clicked", Toast.LENGTH_SHORT).show();
		Intent mIntent = new Intent(this,UsuallyContastsActivity.class);
		mIntent.putExtra("type", "D");
		startActivity(mIntent);
	}
	
	public void usuallycontact(View view){
		Intent mIntent = new Intent(this,UsuallyContastsActivity.class);
		mIntent.putExtra("type", "U");
		startActivity(mIntent);
	}
	
	public void lastcontact(View view){
		Intent mIntent = new Intent(this,UsuallyContastsActivity.class);
		mIntent.putExtra("type", "N");
		startActivity(mIntent);
	}

	public class DeOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
		
	}

}
