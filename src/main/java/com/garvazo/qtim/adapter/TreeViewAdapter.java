/*
 * Shows a department tree in an ExpandableListView, where each group is a department and its
 * children are first its sub-departments, then its users. Each sub-department row is itself an
 * ExpandableListView, backed by a new TreeViewAdapter that holds just that one department, so the
 * tree nests one list per level. A nested list needs a fixed height, so heights are stored on the
 * Department objects. Expanding or collapsing a nested group recomputes its height, then
 * updateViewHeight climbs through each adapter's parent list, recomputing the enclosing
 * departments and resizing each list. In nested lists, tapping a user row records the user and
 * opens a chat with them.
 */
package com.garvazo.qtim.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvazo.qtim.ChatActivity;
import com.garvazo.qtim.R;
import com.garvazo.qtim.bean.Department;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.db.NewUsersDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "TreeViewAdapter";

	/**
	 * Resource ids used as View tag keys; getChildView and getGroupView store each row's group and
	 * child positions under these same ids.
	 */
	public static final int GROUP_ID = R.string.str_group_id;
	public static final int CHILD_ID = R.string.str_child_id;
	
	/**
	 * Height of one department row. It is also the collapsed height of a nested list and the
	 * fallback for a department whose stored height is 0; the second constructor replaces these
	 * defaults with dimension resources.
	 */
	public int DItemHeight = 46;
	public int UItemHeight = 60;
	public int PaddingLeft = 36;
	// 数据运行时动态调整高度
	private int mListHeight = -1;

	/**
	 * The list this adapter feeds, resized by updateViewHeight; mParentView is the enclosing list
	 * whose adapter must be recomputed after this one changes, and is null at the top level, which
	 * ends the upward walk.
	 */
	private ExpandableListView mView = null;
	private ExpandableListView mParentView = null;
	
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Department> mDepartList;
	
	private ExpandableListView.OnChildClickListener stvClickEvent;
	private View.OnCreateContextMenuListener mMenuListener;

	/**
	 * Keeps only the context and inflater; the two lists are not stored, so mDepartList stays null
	 * until setData supplies departments.
	 */
	public TreeViewAdapter(Activity context, List<String> groupArray,
			List<List<String>> childArray) {
		mContext = context;
		inflater = context.getLayoutInflater();
	}

	/**
	 * getDimension returns pixels as a float, truncated here to int.
	 */
	public TreeViewAdapter(Context context, ArrayList<Department> departmentList) {
		mContext = context;
		mDepartList = departmentList;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		DItemHeight = (int) context.getResources().getDimension(R.dimen.tree_view_depart_item_height);
		UItemHeight = (int) context.getResources().getDimension(R.dimen.tree_view_user_item_height);

		PaddingLeft = (int) context.getResources().getDimension(R.dimen.tree_sub_view_padding_left);
	}

	public void setParentView(ExpandableListView view) {
		mParentView = view;
	}

	public ExpandableListView getParentView() {
		return mParentView;
	}

	public void setView(ExpandableListView view) {
		mView = view;
	}

	public ExpandableListView getView() {
		return mView;
	}

	public void setHeight(int height) {
		mListHeight = height;
	}

	public int getHeight() {
		return mListHeight;
	}

	public void setData(ArrayList<Department> departlist) {
		mDepartList = departlist;
		
		notifyDataSetChanged();
	}
	
	public void setDescendantsListener(ExpandableListView.OnChildClickListener l)
	{
		stvClickEvent = l;
	}

	/** The context-menu listener that every nested sub-department list gets, at any depth. */
	public void setDescendantsMenuListener(View.OnCreateContextMenuListener l)
	{
		mMenuListener = l;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child positions list sub-departments first, then users, so a user's index is the
		// position minus the sub-department count; with 2 sub-departments, child 3 is
		// users.get(1). Only user positions give a valid index.
		List<User> users = mDepartList.get(groupPosition).getUsers();
		
		return users.get(childPosition - mDepartList.get(groupPosition).getSubDepartList().size());
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getChildView and getChild treat the first getSubDepartList().size() of these positions
		// as sub-departments and the rest as users.
		return mDepartList.get(groupPosition).getSize();
	}
	
	/**
	 * Builds the nested list for one sub-department and fixes its height, since it sits as a row
	 * inside another list. A stored height of 0 means none has been computed, so the list shows
	 * its single department row at DItemHeight; otherwise the stored expanded height is used.
	 */
	public ExpandableListView getExpandableListView(Department department) {
		View nestedListView = inflater.inflate(R.layout.contact_department,
				null);
		ExpandableListView nestedList = (ExpandableListView) nestedListView
				.findViewById(R.id.expandableListView);

		int height;
		if (department.getHeight() == 0) {
			height = DItemHeight;
		} else {
			height = department.getHeight();
		}

		// AbsListView.LayoutParams because the view becomes a row of the enclosing list, and
		// inflating with a null parent leaves it without usable params.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height);
		nestedList.setLayoutParams(lp);
		return nestedList;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View retval = null;
		
		int subDSize =  mDepartList.get(groupPosition).getSubDepartList().size();
		// Positions below the sub-department count render a nested list; the rest render user
		// rows.
		if(subDSize > 0 && childPosition<subDSize)
		{
			Log.v(TAG,"getChildView() sub-department");
			
			// 创建字节点
			ArrayList<Department> departmentList = new ArrayList<Department>();
			Department department = mDepartList.get(groupPosition).getSubDepartList()
					.get(childPosition);
			departmentList.add(department);
			
			final ExpandableListView treeView = getExpandableListView(department);

			retval= treeView;
			
			// A fresh adapter over a one-element list is built on every call, so the nested list's
			// group 0 is this sub-department. Its parent view is the list this adapter feeds,
			// which lets updateViewHeight climb from it back to here.
			final TreeViewAdapter treeViewAdapter = new TreeViewAdapter(mContext,
					departmentList);

			treeViewAdapter.setView(treeView);
			treeViewAdapter.setParentView(this.mView);
			treeViewAdapter.setDescendantsMenuListener(mMenuListener);
			treeView.setAdapter(treeViewAdapter);
			treeView.setOnCreateContextMenuListener(mMenuListener);
			
			// The nested list is recreated each time the row renders, so the expanded state stored
			// on the Department is restored here.
			if (department.getIfExpanded()) {
				treeView.expandGroup(0);
			}
					
			treeView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v,
								int groupPosition,
								int childPosition,
								long id) {
							
							Log.v(TAG,"onChildClick groupPosition="+groupPosition+" ,childPosition="+childPosition);
							TreeViewAdapter adapter = (TreeViewAdapter) treeView.getExpandableListAdapter();
							// A sub-department row holds no user.
							if (childPosition < adapter.getDepartList().get(groupPosition).getSubDepartList().size()) {
								return false;
							}
							// Stores the user through NewUsersDao, then opens ChatActivity with
							// that user under the "fromuser" extra; the cast requires the User to
							// be Serializable.
							NewUsersDao tac = new NewUsersDao(mContext.getApplicationContext());
							tac.insert(
									adapter.getDepartList().get(groupPosition).getUsers().get(childPosition - adapter.getDepartList().get(groupPosition).getSubDepartList().size()));
							Intent intent = new Intent(mContext, ChatActivity.class);
							intent.putExtra("fromuser",
									(Serializable)adapter.getDepartList().get(groupPosition).getUsers().get(childPosition - adapter.getDepartList().get(groupPosition).getSubDepartList().size()));
							mContext.startActivity(intent);
							// Returning false reports the click as not consumed.
							return false;
						}
					});

			treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							TreeViewAdapter adapter = (TreeViewAdapter) treeView.getExpandableListAdapter();
							// Stores this group's expanded height, counting expanded
							// sub-departments at their full recursive height; updateViewHeight
							// then resizes this list and every enclosing one.
							adapter.getItemExpandHeight(adapter.getDepartList(), groupPosition);
							adapter.getDepartList().get(groupPosition).setExpanded(true);
							
							((TreeViewAdapter) treeView.getExpandableListAdapter()).updateViewHeight();
						}
					});

			treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
						@Override
						public void onGroupCollapse(int groupPosition) {
							
							// Collapsing resets the stored height to one department row before the
							// ancestors are resized.
							final int height = DItemHeight;
							((TreeViewAdapter) treeView.getExpandableListAdapter()).getDepartList()
									.get(groupPosition).setHeight(height);
							((TreeViewAdapter) treeView.getExpandableListAdapter()).getDepartList().
											get(groupPosition).setExpanded(false);
							((TreeViewAdapter) treeView.getExpandableListAdapter()).updateViewHeight();
	
						}
					});

			// Each nested level adds PaddingLeft inside its enclosing list, so indentation grows
			// with depth.
			treeView.setPadding(PaddingLeft, 0, 0, 0); // 展开后距离左边的宽度
			
			// Marks the view as a nested department list so the user branch never reuses it as a
			// user row.
			ViewHolder vholder = new ViewHolder();
			vholder.isDepart = true;
			treeView.setTag(vholder);
		}
		else
		{
			ViewHolder holder ;
			// Both kinds of child view share one recycling pool, so a recycled view is reused only
			// when its holder describes a user row. The keyed tags set below do not replace this
			// plain tag.
			if(convertView == null || ((ViewHolder)convertView.getTag()).isDepart)
			{
				retval = inflater.inflate(R.layout.contact_department_list_child_item, parent,
						false);
				holder = new ViewHolder();
				holder.text1 = (TextView) retval.findViewById(R.id.text1);
				holder.text2 = (TextView) retval.findViewById(R.id.text2);
				holder.icon = (ImageView) retval.findViewById(R.id.icon);
				holder.stateicon = (ImageView) retval.findViewById(R.id.stateicon);
				holder.isDepart = false;
				
				retval.setTag(holder);
			}
			else
			{
				retval = convertView;
		    	holder = (ViewHolder)convertView.getTag();
			}
			
			String childItemString = mDepartList.get(
					groupPosition).getUsers().get(childPosition - subDSize).getName();

			holder.icon.setImageResource(R.drawable.icon);
			holder.stateicon.setImageResource(R.drawable.status_phone);
			holder.text1.setText(childItemString);

			// 以下两个tag提供获取此View对应的group/child的位置坐标
			retval.setTag(R.string.str_group_id, Integer.valueOf(groupPosition));
			retval.setTag(R.string.str_child_id, Integer.valueOf(childPosition));
		}

		return retval;
	}
	
	/**
	 * Caches a user row's views; isDepart tells nested department lists apart from user rows.
	 */
	class ViewHolder 
	{
		TextView text1;
		TextView text2;
		ImageView icon;
		ImageView stateicon;
		
		boolean isDepart = false;
	}
	
	public ArrayList<Department> getDepartList() {
		return mDepartList;
	}
	
	/**
	 * Recomputes each department height in the parent adapter from current stored values, then
	 * recurses into the parent, so the walk reaches the top-level adapter. A height is one row for
	 * the department, plus each sub-department's stored height (DItemHeight when 0), plus
	 * UItemHeight per user. With 46 and 60, sub-departments stored at 0 and 200 plus three users
	 * give 46+46+200+180 = 472.
	 */
	public void updateViewHeight() 
	{
		if (mParentView != null) 	// 判断父是否存在，如果存在，重新更新其大小
		{
			final TreeViewAdapter parentAdapter = (TreeViewAdapter) mParentView.getExpandableListAdapter();
			int height = 0;

			height = mListHeight;
			// 用一个循环来确保更新
			if (parentAdapter.getDepartList().size() > 0) {

				// 最外层是一个数组，需要循环内部的数值
				for (int j = 0; j < parentAdapter.getDepartList().size(); j++) {
					ArrayList<Department> subDeparts = parentAdapter
							.getDepartList().get(j).getSubDepartList();
					
					height = DItemHeight;
					for(int i=0; i<subDeparts.size(); i++)
					{
						if(subDeparts.get(i).getHeight() != 0)
						{
							height += subDeparts.get(i).getHeight();
						}
						else
						{
							height += DItemHeight;
						}
					}
					
					List<User> userList = parentAdapter.getDepartList().get(j).getUsers();
					if(userList!= null)
					{
						height += userList.size() * UItemHeight;
					}

					parentAdapter.getDepartList().get(j).setHeight(height);
				}
			}
			parentAdapter.updateViewHeight();
		}

		// Runs after the ancestors are resized, and sizes this list to its first department's
		// stored height. A nested adapter holds exactly one department, so that height covers the
		// whole nested list; mDepartList must not be empty.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, mDepartList.get(0).getHeight());
		if(mView != null)
		{
			Log.v(TAG,"updateViewHeight() height="+mDepartList.get(0).getHeight() + "  ------"+mDepartList.get(0).getDepartmentName());
			mView.setLayoutParams(lp);
		}
	}
	
	/**
	 * Counts every sub-department as one collapsed row, whatever its own state, and stores the
	 * result on the department. With getSize() 0 the height stays DItemHeight. With 46 and 60, two
	 * sub-departments and three users give 46+92+180 = 318.
	 */
	public int getItemExpandHeight(int position) {
		int height = DItemHeight;

		if (mDepartList.get(position).getSize() > 0) {
			ArrayList<Department> subDeparts = mDepartList.get(position).getSubDepartList();
			
			for(int i=0; i<subDeparts.size(); i++)
			{
				height += DItemHeight;
			}
			
			List<User> userList = mDepartList.get(position).getUsers();
			if(userList!= null)
			{
				height += userList.size() * UItemHeight;
			}
		}
		
		mDepartList.get(position).setHeight(height);
		Log.v(TAG,"getItemExpandHeight position="+position+", height="+height+" , departmenName="+mDepartList.get(position).getDepartmentName());
		
		return height;
	}
	
	/**
	 * Like getItemExpandHeight(int), but an expanded sub-department adds its own full height, computed
	 * recursively. Each department it visits gets its height stored.
	 */
	public int getItemExpandHeight(ArrayList<Department> departList, int position) {
		int height = DItemHeight;

		if (departList.get(position).getSize() > 0) {
			ArrayList<Department> subDeparts = departList.get(position).getSubDepartList();
			
			for(int i=0; i<subDeparts.size(); i++)
			{
				// An expanded sub-department adds its recursively computed height, which is also
				// stored on it; a collapsed one adds a single row.
				if(subDeparts.get(i).getIfExpanded())
				{
					height += getItemExpandHeight(subDeparts,i);
				}
				else
				{
					height += DItemHeight;
				}
				
			}
			
			List<User> userList = departList.get(position).getUsers();
			if(userList!= null)
			{
				height += userList.size() * UItemHeight;
			}
			
		}
		
		departList.get(position).setHeight(height);
		Log.v(TAG,"getItemExpandHeight position="+position+", height="+height+" , departmenName="+departList.get(position).getDepartmentName());
		
		return height;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mDepartList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mDepartList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Every group row comes from one layout, so any convertView can be reused as is.
		View retval = convertView;
		if(retval == null)
		{
			retval = inflater.inflate(R.layout.contact_department_group_item, null);
		}
		
		TextView groupName = (TextView) retval.findViewById(R.id.group_name);
		
		TextView departmentContactCount = (TextView) retval.findViewById(R.id.contact_count);
		
		String groupNameString = mDepartList.get(groupPosition)
				.getDepartmentName();
		
		groupName.setText(groupNameString);
		departmentContactCount.setText(String.valueOf(mDepartList.get(groupPosition).getSize()));

		// 以下两个tag提供获取此View对应的group/child的位置坐标
		retval.setTag(R.string.str_group_id, Integer.valueOf(groupPosition));
		// Child id -1 marks a group row; child rows store their own child position under this key.
		retval.setTag(R.string.str_child_id, Integer.valueOf(-1));

		return retval;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not survive changes to the data.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Both user and sub-department rows are selectable, so their clicks reach the child click
		// listeners.
		return true;
	}

}
