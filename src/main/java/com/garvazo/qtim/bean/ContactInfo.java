/*
 * Holds one phone contact as plain fields: a name, lists of phone and email entries, organisation
 * and postal fields, and a success flag. ContactUtils creates one per device contact and adds
 * entries through the list getters, which return the live lists, not copies; the setters replace
 * those lists outright. That reader keeps only contacts that have at least one phone entry.
 */
package com.garvazo.qtim.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone contact: as read from the device's contacts, or as the server sends a kept one back.
 */
public class ContactInfo {

	/**
	 * One phone row: type holds the provider's DATA2 type code and number holds DATA1.
	 */
	public static class PhoneInfo {
		public int type;
		public String number;
	}

	/**
	 * One email row: type holds the provider's DATA2 type code and email holds the address from
	 * DATA1.
	 */
	public static class EmailInfo {
		public int type;
		public String email;
	}

	private String name;
	/**
	 * Both lists start empty, so callers can add to them without a null check; passing null to a
	 * setter removes that guarantee.
	 */
	private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private List<EmailInfo> email = new ArrayList<EmailInfo>();
	private String company;
	private String title;
	private String job;
	private String province;
	private String region;
	private String streetAddr;
	private String postalCode;
	private boolean success;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PhoneInfo> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<PhoneInfo> phoneList) {
		this.phoneList = phoneList;
	}

	public List<EmailInfo> getEmail() {
		return email;
	}

	public void setEmail(List<EmailInfo> email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getStreetAddr() {
		return streetAddr;
	}

	public void setStreetAddr(String streetAddr) {
		this.streetAddr = streetAddr;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
