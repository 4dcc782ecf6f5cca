/*
 * Shows announcements in a list backed by gongGaoDataList, which is created empty and handed to
 * CustomGongGaoAdapter after initData runs. Tapping an item does nothing, and server messages are
 * ignored.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvazo.qtim.adapter.CustomGongGaoAdapter;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.data.GongGaoData;

import java.util.ArrayList;
import java.util.List;

//公告
public class GongGaoActivity extends BaseActivity {
	private List<GongGaoData> gongGaoDataList;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonggao);
		gongGaoDataList = new ArrayList<GongGaoData>();
		initData();
		listView=(ListView) findViewById(R.id.gongGaoListView);
		listView.setAdapter(new CustomGongGaoAdapter(this,gongGaoDataList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	private void initData() {
	}

	@Override
	public void getMessage(String msg) {
	}
}
