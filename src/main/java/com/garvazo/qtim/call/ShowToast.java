/*
 * Shows the caller-card layout used by CallSmsSafeService, but as a long-duration Toast at the top
 * of the screen, 50 pixels down, rather than a draggable overlay. A null or empty field hides its
 * text view instead of showing a placeholder, so a card given only a name shows just the name
 * view.
 */
package com.garvazo.qtim.call;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvazo.qtim.R;

public class ShowToast {
	public static void show(Context context, String company,String department,String name,String position){
		Toast toast = new Toast(context);
		
		View view = View.inflate(context, R.layout.call_in_toast, null);
		TextView tv=(TextView) view.findViewById(R.id.tv_toast_company);
		if (TextUtils.isEmpty(company)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(company);
		}
		TextView tv1=(TextView) view.findViewById(R.id.tv_toast_deparment);
		if (TextUtils.isEmpty(department)) {
			tv1.setVisibility(View.GONE);
		} else {
			tv1.setText(department);
		}
		
		TextView tv2=(TextView) view.findViewById(R.id.tv_toast_name);
		if (TextUtils.isEmpty(name)) {
			tv2.setVisibility(View.GONE);
		} else {
			tv2.setText(name);
		}
		TextView tv3=(TextView) view.findViewById(R.id.tv_toast_position);
		if (TextUtils.isEmpty(position)) {
			tv3.setVisibility(View.GONE);
		} else {
			tv3.setText(position);
		}
		
		toast.setView(view);
		
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 50);// 指定吐司在顶部显示
		toast.show();
	}
}
