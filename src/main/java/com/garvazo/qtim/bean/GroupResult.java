/*
 * Carries the groups reply: a success flag and the list of groups, null until set. It is
 * Serializable along with the Group and User objects it holds.
 */
package com.garvazo.qtim.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The group reply: the groups of the login user.
 */
public class GroupResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private List<Group> groups;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
}
