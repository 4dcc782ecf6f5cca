/*
 * Lists the members of one group and opens a chat with a tapped member. onCreate reads the Group
 * extra and sends a member request for its id. The list is filled only when a "groupMember" reply
 * reaches getMessage, which replaces group with the parsed result.
 */
package com.garvazo.qtim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvazo.qtim.adapter.CustomGroupMemberAdapter;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.Group;
import com.garvazo.qtim.util.XMLUtils;

import java.io.Serializable;

/**
 * 类说明：群成员列表显示
 */
public class GroupMemberActivity extends BaseActivity {
	private TextView noGroupMemberView;
	private ListView groupMemberListView;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member);
		initView();
		setLeftTextViewVisible(View.INVISIBLE);
		setRightTextViewVisible(View.INVISIBLE);
		setMiddleTextView("群组成员");
		
		group = (Group) getIntent().getSerializableExtra("group");
		// group must not be null here; an intent with no "group" extra fails with a
		// NullPointerException on getGroupId.
		out.setMsg(XMLUtils.createGroupMemberRequestXML(application.getSessionID(), group.getGroupId()));
	}

	@Override
	public void getMessage(String msg) {
		if(msg == null || "".equals(msg)){
			return;
		}
		String cmd = XMLUtils.getCMD(msg);
		if("groupMember".equals(cmd)){
			// The parsed group replaces the one from the intent, and the item listener below reads
			// this field when tapped.
			group = XMLUtils.getGroup(msg);
			if( group != null && group.getUsers() != null){
				noGroupMemberView = (TextView) findViewById(R.id.no_group_member);
				
				// An empty member list shows the no-member text and still sets an empty adapter; a
				// null group or null user list goes to the else branch and shows the same text.
				if (group != null && group.getUsers() != null && group.getUsers().size() == 0) {
					noGroupMemberView.setVisibility(View.VISIBLE);
				}else{
					noGroupMemberView.setVisibility(View.GONE);
				}
				groupMemberListView = (ListView)findViewById(R.id.group_member_list);
				groupMemberListView.setAdapter(new CustomGroupMemberAdapter(this,group.getUsers()));
				groupMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
						// 启动与所选成员的聊天窗口
						Intent intent = new Intent(GroupMemberActivity.this, ChatActivity.class);
						// position indexes group.getUsers() directly, which lines up because the
						// adapter was built from that same list.
						intent.putExtra("fromuser", (Serializable) group.getUsers().get(position));
						startActivity(intent);
					}
				});
			}else{
				noGroupMemberView = (TextView) findViewById(R.id.no_group_member);
				noGroupMemberView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
}
