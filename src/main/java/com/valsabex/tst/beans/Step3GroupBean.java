/*
 * A category header together with its items, so a grouped list can be built from a list of these
 * beans. Serializing the group also serializes every item in the list it holds.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of hazards, consequences or controls with its items. The name and the list stay
 * null until set; getHazzardItems returns the stored list itself, so a caller's edits change
 * this bean.
 */
public class Step3GroupBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private int groupId;
	private String name;
	/**
	 * Serialization writes the whole item list with the group, so Step3Bean and every class it
	 * extends must remain Serializable.
	 */
	private ArrayList<Step3Bean> hazzardItems;
	public void setId(int id) {
		this.id = id;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Step3Bean> getHazzardItems() {
		return hazzardItems;
	}
	public void setHazzardItems(ArrayList<Step3Bean> hazzardItems) {
		this.hazzardItems = hazzardItems;
	}

}
