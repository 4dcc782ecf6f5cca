/*
 * A plain record of a directory user, Serializable so it can go into Intent extras or into a
 * serialized Group. NewUsersDao stores and reads back only the id, department id, name and email,
 * so a User read from newcontacts has signature, state and type at their defaults (0 or null).
 */
package com.garvazo.qtim.bean;

import java.io.Serializable;

/**
 * A user of the company directory, as the server lists it and the users tables store it.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int departmentId;
	private String signature;
	private int state;
	private String email;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
