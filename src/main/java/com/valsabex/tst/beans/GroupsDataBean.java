/*
 * Holds a named group of LabelValueSelectBean items, with accessors for both, a debug string that
 * prints the name and the list, and a clone that shares the original's list object.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;
import java.util.List;

public class GroupsDataBean implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	private String name;
	List<LabelValueSelectBean> items;
	public GroupsDataBean(String name) {
		this.name = name;
	}
	public GroupsDataBean(String name,List<LabelValueSelectBean>items){
		this.name = name;
		this.items = items;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<LabelValueSelectBean> getItems() {
		return items;
	}
	public void setItems(List<LabelValueSelectBean> items) {
		this.items = items;
	}
	@Override
	public String toString() {
		return "GroupsDataBean [name=" + name + ", items=" + items + "]";
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone already copies the items reference, so the following setItems call leaves
		// the clone pointing at the same list as the original.
		GroupsDataBean cloned = (GroupsDataBean) super.clone();
		cloned.setItems(this.getItems());
		return cloned;
	}
	

}
