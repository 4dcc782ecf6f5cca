/*
 * Activity that shows the tongxunlu layout and holds fields for a list view, a side index bar, a
 * dialog text view, a window manager and a list of TongxunluData entries. onCreate only calls the
 * superclass and sets the content view. initTongxunluData appends a fixed set of sample entries,
 * each built from a name string and a phone-number string. Nothing in this class reads those
 * entries back.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.data.TongxunluData;
import com.garvazo.qtim.view.SideBar;

import java.util.List;

public class TongxunluActivity extends BaseActivity {

	private ListView tongxunluListView;
	private SideBar tongxunluIndexBar;
	private TextView tongxunluDialogText;
    private WindowManager mWindowManager;
    
    /**
     * Entries are kept in insertion order. Because a List accepts duplicates, repeated names stay
     * as separate entries.
     */
    private List<TongxunluData> tongxunluDatas;

	/**
	 * Only the layout is applied here. None of the view fields or the data list is assigned in
	 * this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxunlu);
		
	}

	/**
	 * Appends 45 entries to whatever list tongxunluDatas already refers to, so that field must
	 * point to a list before this is called. The entries are the same 15 names in the same order,
	 * written out three times, and all share one phone-number string. They are added as written,
	 * with no sorting or de-duplication.
	 */
	private void initTongxunluData() {

		tongxunluDatas.add(new TongxunluData("阿风", "12345678911"));
		tongxunluDatas.add(new TongxunluData("北方", "12345678911"));
		tongxunluDatas.add(new TongxunluData("次云", "12345678911"));
		tongxunluDatas.add(new TongxunluData("大莲", "12345678911"));
		tongxunluDatas.add(new TongxunluData("饿了", "12345678911"));
		tongxunluDatas.add(new TongxunluData("付清", "12345678911"));
		tongxunluDatas.add(new TongxunluData("格格", "12345678911"));
		tongxunluDatas.add(new TongxunluData("合同", "12345678911"));
		tongxunluDatas.add(new TongxunluData("林看", "12345678911"));
		tongxunluDatas.add(new TongxunluData("北风", "12345678911"));
		tongxunluDatas.add(new TongxunluData("张山", "12345678911"));
		tongxunluDatas.add(new TongxunluData("李四", "12345678911"));
		tongxunluDatas.add(new TongxunluData("欧阳锋", "12345678911"));
		tongxunluDatas.add(new TongxunluData("郭靖", "12345678911"));
		tongxunluDatas.add(new TongxunluData("黄蓉", "12345678911"));

		// Second pass of the identical 15 names, placed right after the first, so the list holds
		// 30 entries at this point.
		tongxunluDatas.add(new TongxunluData("阿风", "12345678911"));
		tongxunluDatas.add(new TongxunluData("北方", "12345678911"));
		tongxunluDatas.add(new TongxunluData("次云", "12345678911"));
		tongxunluDatas.add(new TongxunluData("大莲", "12345678911"));
		tongxunluDatas.add(new TongxunluData("饿了", "12345678911"));
		tongxunluDatas.add(new TongxunluData("付清", "12345678911"));
		tongxunluDatas.add(new TongxunluData("格格", "12345678911"));
		tongxunluDatas.add(new TongxunluData("合同", "12345678911"));
		tongxunluDatas.add(new TongxunluData("林看", "12345678911"));
		tongxunluDatas.add(new TongxunluData("北风", "12345678911"));
		tongxunluDatas.add(new TongxunluData("张山", "12345678911"));
		tongxunluDatas.add(new TongxunluData("李四", "12345678911"));
		tongxunluDatas.add(new TongxunluData("欧阳锋", "12345678911"));
		tongxunluDatas.add(new TongxunluData("郭靖", "12345678911"));
		tongxunluDatas.add(new TongxunluData("黄蓉", "12345678911"));

		// Third pass of the same names, bringing the total to 45.
		tongxunluDatas.add(new TongxunluData("阿风", "12345678911"));
		tongxunluDatas.add(new TongxunluData("北方", "12345678911"));
		tongxunluDatas.add(new TongxunluData("次云", "12345678911"));
		tongxunluDatas.add(new TongxunluData("大莲", "12345678911"));
		tongxunluDatas.add(new TongxunluData("饿了", "12345678911"));
		tongxunluDatas.add(new TongxunluData("付清", "12345678911"));
		tongxunluDatas.add(new TongxunluData("格格", "12345678911"));
		tongxunluDatas.add(new TongxunluData("合同", "12345678911"));
		tongxunluDatas.add(new TongxunluData("林看", "12345678911"));
		tongxunluDatas.add(new TongxunluData("北风", "12345678911"));
		tongxunluDatas.add(new TongxunluData("张山", "12345678911"));
		tongxunluDatas.add(new TongxunluData("李四", "12345678911"));
		tongxunluDatas.add(new TongxunluData("欧阳锋", "12345678911"));
		tongxunluDatas.add(new TongxunluData("郭靖", "12345678911"));
		tongxunluDatas.add(new TongxunluData("黄蓉", "12345678911"));

		
	}
	
	/**
	 * Overrides a BaseActivity hook; the message is ignored here.
	 */
	@Override
	public void getMessage(String message) {
		
	}

}
