/*
 * Pairs a contact name with a number, both set once by the constructor, with no accessors.
 */
package com.garvazo.qtim.data;

/**
 * 通讯录条目: a name and a number.
 */
public class TongxunluData {

	private String name;
	private String number;

	public TongxunluData(String name, String number) {
		this.name = name;
		this.number = number;
	}
}
