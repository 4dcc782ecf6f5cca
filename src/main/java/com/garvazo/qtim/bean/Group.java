/*
 * A plain holder for one chat group. It is Serializable, so it can be put in an Intent or Bundle
 * as a Serializable extra. Only the id, the name and the users list have getters; the other fields
 * are written but never read here.
 */
package com.garvazo.qtim.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A chat group; its users are filled from the groupMember reply.
 */
public class Group implements Serializable {

	/**
	 * A fixed serialization version; changing it makes Groups serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int groupId;
	private String groupName;
	private int creatorID;
	private int type;
	private String bulletin;
	private String theme;
	private String time;
	private boolean success;
	private List<User> users;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setCreatorID(int creatorID) {
		this.creatorID = creatorID;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setTime(String time) {
		this.time = time;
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
}
