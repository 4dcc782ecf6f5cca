/*
 * Lists group members, one User per row in the contact child-item layout, with the row's text1
 * showing the member's name.
 */
package com.garvazo.qtim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvazo.qtim.R;
import com.garvazo.qtim.bean.User;

import java.util.List;

/**
 * 群成员列表: one row a member, as a contact row.
 */
public class CustomGroupMemberAdapter extends ArrayAdapter<User> {

	public CustomGroupMemberAdapter(Context context, List<User> users) {
		super(context, R.layout.contact_department_list_child_item, R.id.text1, users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and fills text1 with the item's toString; the
		// next line then replaces that text with the name.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.text1)).setText(getItem(position).getName());
		return view;
	}
}
