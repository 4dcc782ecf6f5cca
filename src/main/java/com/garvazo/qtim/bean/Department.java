/*
 * A node of the department tree that also carries the state of the row showing it: height and
 * expanded belong to the view, and parentId links the node to its parent by id. subDepartList is
 * created empty and has no setter, so children are added to the list that getSubDepartList
 * returns.
 */
package com.garvazo.qtim.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of the tree: its sub-departments come first, then its users, which stay null until
 * the departMember reply for it arrives.
 */
public class Department {

	private int departmentId;
	private String departmentName;
	private int parentId;
	private boolean success;
	private List<User> users;
	private ArrayList<Department> subDepartList = new ArrayList<Department>();
	private int height;
	private boolean expanded;

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public ArrayList<Department> getSubDepartList() {
		return subDepartList;
	}

	/**
	 * The number of child rows: sub-departments, then users.
	 */
	public int getSize() {
		// A null users list counts as zero. For example, a department with 3 sub-departments and
		// no users loaded yet reports 3, and once 5 users arrive it reports 8.
		return subDepartList.size() + (users == null ? 0 : users.size());
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean getIfExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
