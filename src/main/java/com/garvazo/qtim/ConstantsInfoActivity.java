/*
 * Shows one contact's details passed in by the launching intent, saves most of them to the private
 * "contact" preferences, and lets the user call or text that contact. onCreate reads the extras,
 * fills the labels, stores the name, company, department and job (not the number), and registers
 * the activity as click listener for four views. onClick then dispatches by view id, using the
 * number saved in onCreate.
 */
package com.garvazo.qtim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ConstantsInfoActivity extends Activity implements OnClickListener {
	
	TextView tv_name, tv_company, tv_department, tv_position, tv_phone;
	ImageView iv_exit;
	RelativeLayout bt_call, bt_sms, bt_addfriend;
	Intent intent;
	String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent = getIntent();
		setContentView(R.layout.constant_jnfo);
		
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_company = (TextView) this.findViewById(R.id.tv_company);
		tv_department = (TextView) this.findViewById(R.id.tv_department);
		tv_position = (TextView) this.findViewById(R.id.tv_job);
		tv_phone = (TextView) this.findViewById(R.id.tv_phone);
		iv_exit = (ImageView) this.findViewById(R.id.iv_exit);
		
		bt_call = (RelativeLayout) this.findViewById(R.id.rl_phone);
		bt_sms = (RelativeLayout) this.findViewById(R.id.rl_sms);
		bt_addfriend = (RelativeLayout) this.findViewById(R.id.rl_friend);
		
		
		// Kept in a field so onClick can build the tel: and smsto: URIs; a missing extra gives
		// null, which concatenates as the text "null".
		number = intent.getStringExtra("number");
		
		tv_name.setText("姓名：" + intent.getStringExtra("name"));
		tv_company.setText("公司：" + intent.getStringExtra("company"));
		tv_department.setText("部门：" + intent.getStringExtra("department"));
		tv_position.setText("工作：" + intent.getStringExtra("job"));
		tv_phone.setText("电话：" + intent.getStringExtra("number"));
		
		// Each launch overwrites the same four keys, so the file holds only the most recently
		// shown contact; commit writes synchronously.
		SharedPreferences sh = this.getSharedPreferences("contact", Context.MODE_PRIVATE);
		Editor editor = sh.edit();
		editor.putString("name", intent.getStringExtra("name"));
		editor.putString("company", intent.getStringExtra("company"));
		editor.putString("department", intent.getStringExtra("department"));
		editor.putString("job", intent.getStringExtra("job"));
		editor.commit();
		
		// All four views share this listener, and onClick tells them apart by view id.
		bt_call.setOnClickListener(this);
		bt_sms.setOnClickListener(this);
		bt_addfriend.setOnClickListener(this);
		iv_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:
			finish();
			break;

		case R.id.rl_phone:
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it
			// startActivity throws SecurityException.
			Intent phoneIntent = new Intent("android.intent.action.CALL",  
	                Uri.parse("tel:" + number));  
	        startActivity(phoneIntent);  
			break;
			
		case R.id.rl_sms:
			// This local shadows the field that holds the launch extras.
			Intent intent=new Intent();
			intent.setAction("android.intent.action.SENDTO");
			intent.setData(Uri.parse("smsto:" + number));
			// An empty body opens a blank draft addressed to the number.
			intent.putExtra("sms_body", "");
			startActivity(intent);
			break;
			
		case R.id.rl_friend:
		    Toast.makeText(getApplicationContext(), "功能未开发", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
