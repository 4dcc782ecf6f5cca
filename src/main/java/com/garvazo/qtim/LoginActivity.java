/*
 * Runs the login screen. On startup it checks connectivity and either starts GetMsgService or
 * offers to open the wireless settings. A login click validates both fields, shows a progress
 * dialog and hands a login request XML to out. The server's reply comes back through getMessage. A
 * successful reply stores the credentials, the session ID and a new User in QTIMApplication, then
 * replaces this screen with MainActivity. A failed reply closes the dialog and toasts the reason.
 * The progress dialog is shared by the click handler, getMessage, startMainActivity and onDestroy,
 * and any of them may close it.
 */
package com.garvazo.qtim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.LoginResult;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.message.service.GetMsgService;
import com.garvazo.qtim.util.Encode;
import com.garvazo.qtim.util.SharePreferenceUtil;
import com.garvazo.qtim.util.ToastUtil;
import com.garvazo.qtim.util.XMLUtils;
import com.garvazo.qtim.view.CustomProgressDialog;

public class LoginActivity extends BaseActivity {

	private CheckBox autoSavePasswordCheckBox;
	private Button loginButton;
	private Button loginSettingButton;
	private EditText dropDownEditText;
	private EditText passwordEditText;
	private LayoutInflater inflater;
	private CustomProgressDialog customProgressDialog;
	private QTIMApplication application;
	/**
	 * Built only in getMessage after a successful login reply, then handed to QTIMApplication via
	 * setLoginUser.
	 */
	private User loginUser;

	/**
	 * One listener serves both the login and login-setting buttons and picks its branch by the
	 * clicked view's id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login:
				String userName = dropDownEditText.getText().toString();
				String passWord = passwordEditText.getText().toString();
				// An empty user name or password only shows a prompt toast, and nothing is sent.
				if (userName == null || "".equals(userName)) {
					Toast.makeText(LoginActivity.this, "请输入用户名",
							Toast.LENGTH_SHORT).show();
				} else if (passWord == null || "".equals(passWord)) {
					Toast.makeText(LoginActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// When isClientStart() is false, the click does nothing further: no dialog and
					// no request.
					boolean clientStart = ((QTIMApplication) getApplication())
							.isClientStart();
					if (clientStart) {
						// The dialog is shown before the request goes out so it covers the wait.
						// It is closed by getMessage on failure or by startMainActivity on
						// success.
						showLoginDialog();
						checkAndCreateClient();
						// The password is not put into the request as typed. Its MD5 digest from
						// Encode.getEncode goes into the XML built by
						// XMLUtils.createLoginRequestXML.
						out.setMsg(XMLUtils.createLoginRequestXML(userName,
								Encode.getEncode("MD5", passWord)));
					}
				}

				break;
			case R.id.loginsetting:
				Intent loginSettingIntent = new Intent(LoginActivity.this,
						LoginSettingActivity.class);
				// This case has no break and falls through to default, which only breaks.
				startActivity(loginSettingIntent);
			default:
				break;
			}

		}
	};

	@Override
	protected void onResume() {

		super.onResume();

	}
	/**
	 * Shows a dialog whose positive button opens the system wireless settings. The negative button
	 * has a null listener, so it only closes the dialog.
	 */
	private void netWorkToast(Context context){
		new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("亲！您的网络连接未打开哦")
                .setPositiveButton("前往打开", new DialogInterface.OnClickListener() {                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                	 Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
                	 startActivity(intent);
                 }
                 })
                 .setNegativeButton("取消",null).create().show();      
	}
	/*
	 * 检查网络是否打开
	 */
	private boolean isNetworkAvailable() {
		// Returns true as soon as any network reports CONNECTED. A null array, or no connected
		// entry, gives false.
		ConnectivityManager mgr=(ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] infos=mgr.getAllNetworkInfo();
        if(infos!=null){
	      for(int i=0;i<infos.length;i++)
	       {
	           if(infos[i].getState()==NetworkInfo.State.CONNECTED)
	            {
	                return true;
	           }
	       }
        }
	     return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GetMsgService is started only when a network is connected. Otherwise only the dialog is
		// shown, and the layout setup below runs in both cases.
		if(isNetworkAvailable()){
			Intent service = new Intent(this,GetMsgService.class);
			startService(service);
		}else{
			
			netWorkToast(this);
		}
		
		setContentView(R.layout.loginpage);
		inflater = getLayoutInflater();
		application = (QTIMApplication) getApplication();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		loginButton = (Button) findViewById(R.id.login);
		loginSettingButton = (Button) findViewById(R.id.loginsetting);
		autoSavePasswordCheckBox = (CheckBox) findViewById(R.id.auto_save_password);
		passwordEditText = (EditText) findViewById(R.id.password);
		dropDownEditText = (EditText) findViewById(R.id.dropdown);
		// Both fields start with fixed text, so a click sends these values unless they are edited.
		dropDownEditText.setText("test12");
		passwordEditText.setText("123456");
		// 监听机关
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is added after the setText calls above, so the checkbox starts with
				// its layout visibility. After that, any edit that empties the password hides the
				// checkbox, and any non-empty text shows it again.
				if (s.toString() == null || "".equals(s.toString())) {
					autoSavePasswordCheckBox.setVisibility(View.INVISIBLE);
				} else {
					autoSavePasswordCheckBox.setVisibility(View.VISIBLE);
				}
			}
		});
		autoSavePasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Toggling the checkbox only shows the matching custom toast.
						if (isChecked) {
							showToast(true);
						} else {
							showToast(false);
						}

					}
				});

		loginButton.setOnClickListener(listener);
		loginSettingButton.setOnClickListener(listener);

	}

	/**
	 * Builds a centered short toast from custom_toast. autoSave picks both the icon (dialog_sel or
	 * dialog_del) and the text resource.
	 */
	private void showToast(boolean autoSave) {
		View layout = inflater.inflate(R.layout.custom_toast, null);
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		TextView title = (TextView) layout.findViewById(R.id.dialogText);
		if (autoSave) {
			image.setImageResource(R.drawable.dialog_sel);
			title.setText(R.string.auto_save_password);
		} else {
			image.setImageResource(R.drawable.dialog_del);
			title.setText(R.string.not_auto_save_password);
		}
		Toast toast = new Toast(LoginActivity.this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	private void showLoginDialog() {
		// The dialog is created once and reused on later clicks, so repeated logins do not stack
		// new dialogs.
		if (customProgressDialog == null) {
			customProgressDialog = CustomProgressDialog.createDialog(this,
					R.style.loading_dialog);
			customProgressDialog.setMessage(getResources().getString(
					R.string.login_prompt));
		}
		customProgressDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that may still be showing so it is not left on a destroyed activity.
		dismissLoginDialog();
	}

	private void dismissLoginDialog() {
		// The null check covers the case where login was never clicked, and isShowing avoids
		// dismissing a dialog that is already closed.
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();

		}
	}

	@Override
	public void getMessage(String msg) {
		// Null or empty messages are ignored. XMLUtils.getCMD picks the command, and only "login"
		// replies are handled here.
		if (msg != null && !"".equals(msg)) {
			Log.i("tag", "msg=====" + msg);
			String cmd = XMLUtils.getCMD(msg);
			if ("login".equals(cmd)) {
				LoginResult loginResult = XMLUtils.getLoginResult(msg);
				if (loginResult != null && loginResult.isSuccess()) {
					SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(
							this);
					// The saved password is the text as typed, not the MD5 digest that was sent.
					preferenceUtil.setName(dropDownEditText.getText()
							.toString());
					preferenceUtil.setPassword(passwordEditText.getText()
							.toString());
					application.setSessionID(loginResult.getSessionID());
					checkAndCreateClient();
					loginUser = new User();
					// The department ID and session ID must be decimal integer strings, or
					// Integer.parseInt throws NumberFormatException. The session ID also becomes
					// the user's id.
					loginUser.setDepartmentId(Integer.parseInt(loginResult
							.getDepartId()));
					loginUser.setId(Integer.parseInt(loginResult.getSessionID()));
					loginUser.setName(loginResult.getNikeName());
					loginUser.setSignature(loginResult.getUserSig());
					// 默认路状态
					loginUser.setState(Constants.USER_STATE_ONLINE);
					application.setLoginUser(loginUser);
					startMainActivity();
				} else {
					// On failure the dialog is closed. The reason is toasted only when a
					// LoginResult was parsed, so a null result ends silently.
					dismissLoginDialog();
					if (loginResult != null) {
						ToastUtil.toast(this, loginResult.getReason());
					}
				}

			}
		}

	}

	private void startMainActivity() {
		// MainActivity is started before this activity finishes, and the dialog is closed first,
		// so Back from the main screen does not return to login.
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		dismissLoginDialog();
		finish();
	}

}
