/*
 * Lists chat groups, one Group per row in the contact_troop_item layout, with the row's text1
 * showing the group's name.
 */
package com.garvazo.qtim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvazo.qtim.R;
import com.garvazo.qtim.bean.Group;

import java.util.List;

/**
 * 群组列表: one row a group.
 */
public class CustomTroopAdapter extends ArrayAdapter<Group> {

	public CustomTroopAdapter(Context context, List<Group> groups) {
		super(context, R.layout.contact_troop_item, R.id.text1, groups);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and fills text1 with the item's toString; the
		// next line then replaces it with the group name.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.text1)).setText(getItem(position).getGroupName());
		return view;
	}
}
