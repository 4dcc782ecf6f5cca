/*
 * Runs as a started service that floats a draggable caller card over other windows. onCreate
 * registers an outgoing-call receiver and a call-state listener. An outgoing call fills the card
 * from the "contact" preferences, a ringing call shows the caller's contact name or number, and
 * the idle state removes the card. showLocation alone builds and attaches the card, and the view
 * field tracks the one card attached, so each path that replaces or drops it removes it from the
 * WindowManager first; onDestroy undoes both registrations and detaches any card.
 */
package com.garvazo.qtim.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.garvazo.qtim.R;

public class CallSmsSafeService extends Service {
	private TelephonyManager tm;
	private MyPhoneStateListener listener;
	private InnerReceiver receiver;
	private WindowManager wm;
	/**
	 * Null while no card is attached; removeView is called only on a non-null value, since
	 * removing a view that was never added throws.
	 */
	private View view; // 将要显示出来的那个自定义的土司, 挂到windowwanager上面
	private LayoutParams params;
	/**
	 * Card fields cached by the outgoing-call receiver and reused by the ringing branch; before
	 * the first outgoing call they are null, and showLocation then shows its placeholders.
	 */
	String mcompany;
	String mdepartment;
	String mname;
	String mposition;

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("绑定了服务，开始数据传输");
		return null;
	}

	/**
	 * Removes any attached card, inflates a new one, fills its four text views and adds it as a
	 * phone-priority overlay 20 pixels right and 40 down from the top-left corner. Null or empty
	 * arguments get a labelled placeholder instead of a blank line.
	 */
	public void showLocation(String company, String department,
			String name, String position) {
		// A card still shown from an earlier call state gives way to the new one.
		if (view != null) {
			wm.removeView(view);
		}
		view=View.inflate(getApplicationContext(), R.layout.call_in_toast, null);
		view.setOnTouchListener(new OnTouchListener() {
			int startX;
			int startY;
			// Drag uses raw screen coordinates: each move adds the change since the last event to
			// params and resets the start point, e.g. a finger going from x 100 to 130 shifts the
			// card 30 pixels right. Returning true consumes each event so the rest of the gesture
			// keeps arriving here.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					// 初始化起始点的x和y
					break;
				case MotionEvent.ACTION_MOVE:
					int newX = (int) event.getRawX();
					int newY = (int) event.getRawY();
					// 移动后最新的x和y
					int dx = newX - startX;
					int dy = newY - startY;
					params.x += dx;
					params.y += dy;
					wm.updateViewLayout(view, params);

					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return true; // 如果在当前的view上面触发touch,事件由当前view来响应
			}
		});
	
		TextView tv=(TextView) view.findViewById(R.id.tv_toast_company);
		if (TextUtils.isEmpty(company)) {
			tv.setText("公司：无");
		} else {
			tv.setText(company);
		}
		TextView tv1=(TextView) view.findViewById(R.id.tv_toast_deparment);
		if (TextUtils.isEmpty(department)) {
			tv1.setText("部门：无");
		} else {
			tv1.setText(department);
		}
		
		TextView tv2=(TextView) view.findViewById(R.id.tv_toast_name);
		System.out.println("设置名字："+name);
		if (TextUtils.isEmpty(name)) {
			tv2.setText("名字：无");
		} else {
			tv2.setText(name);
		}
		TextView tv3=(TextView) view.findViewById(R.id.tv_toast_position);
		if (TextUtils.isEmpty(position)) {
			tv3.setText("职位：无");
		} else {
			tv3.setText(position);
		}
		
		
		params = new WindowManager.LayoutParams();//生成窗体的参数对象
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;

		params.gravity = Gravity.LEFT + Gravity.TOP;// 将左上角作为坐标的原点
		params.x = 20;// 水平面的移动
		params.y = 40;// 竖直面的移动

		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; // 不获取焦点, 保持屏幕常亮

		params.format = PixelFormat.TRANSLUCENT; // 半透明格式
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE; // 电话优先级的窗体
		wm.addView(view, params); 
	}

	@Override
	public void onCreate() {
		System.out.println("接收到服务");
		// 1.注册一个广播接收者的广播 产生一个吐司
		// 2.广播地址：接收去电广播必须得有权限 "android.intent.action.NEW_OUTGOING_CALL"

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.setPriority(1000);
		registerReceiver(receiver, filter);
		// 来电监听服务的开启
		// 1.电话管理者对象
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// 2.监听电话的状态的改变,弹吐司的功能
		// 监听电话状态的改变--MyPhoneStateListener监听器 --- 手机状态行为的改变
		// (java的设计模式中的观察者模式（观察者、listener、动作发生器）)
		listener = new MyPhoneStateListener();
		// 3.开始去监听来电的状态
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// 在服务挂掉的时候就取消对电话的监听
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		listener=null;
		unregisterReceiver(receiver);
		receiver = null;
		if (view != null) {
			wm.removeView(view);
			view = null;
		}
		super.onDestroy();
	}
	
	private class MyPhoneStateListener extends PhoneStateListener {
		// 当电话的呼叫状态发现改变的时候被调用
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// 根据号码查询联系人姓名
			String name = getPeople(incomingNumber);

			// Only RINGING and IDLE are handled, so in the off-hook state the card shown by an
			// outgoing or ringing call stays until the line goes idle. The contact lookup above
			// runs for every state.
			switch (state) {
			// 1有电话进入时状态
			case TelephonyManager.CALL_STATE_RINGING:
				// 没有联系人姓名时显示号码
				if (TextUtils.isEmpty(name)) {
					showLocation(mcompany,mdepartment,incomingNumber,mposition);
				} else {
					showLocation(mcompany,mdepartment,name,mposition);
				}
				break;
			// 当电话闲置的时候（空闲状态）
			case TelephonyManager.CALL_STATE_IDLE:
				// 土司是隐藏的功能
				if (view != null) {
					wm.removeView(view);
					view = null; // 垃圾回收的处理
				}
				break;
			}

		}
	}

	/**
	 * Matches contacts whose stored number equals the given one exactly as text, so a number
	 * stored with other spacing or prefix gives no match. With several rows the name of the last
	 * one wins; with none or a null cursor the empty string comes back, which the ringing branch
	 * treats as no name.
	 */
	public String getPeople(String number) {
		String resultName = "";// 这个初始化为空作为这是没有的话
		String[] projection = new String[] { Phone.DISPLAY_NAME,Phone.NUMBER };
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				projection, Phone.NUMBER + " = ?",
				new String[] { String.valueOf(number) }, null);
		
		if (cursor == null){ // 没有查询结果
		} else {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// 得到字段的列索引值
				int nameFieldColumnIndex = cursor
						.getColumnIndex(Phone.DISPLAY_NAME);
				resultName = cursor.getString(nameFieldColumnIndex);
			}
			cursor.close();
		}
		return resultName;
	}

	/**
	 * On each outgoing call, reloads the four card fields from the private "contact" preferences,
	 * missing keys giving empty strings, and shows the card with the stored name rather than the
	 * dialed number.
	 */
	private class InnerReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			System.out.println("jieshou dao guangbo");
			SharedPreferences sh=getSharedPreferences("contact",MODE_PRIVATE);
			mcompany = sh.getString("company", "");
			mdepartment = sh.getString("department", "");
			mname = sh.getString("name", "");
			mposition = sh.getString("job", "");
			showLocation(mcompany,mdepartment,mname,mposition);
		}
	}
}
