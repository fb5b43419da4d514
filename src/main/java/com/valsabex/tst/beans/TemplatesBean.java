/*
 * A template as exchanged with the server in JSON: plain text fields plus an ordered step list,
 * with Gson using the field names as keys. jsonData stays a raw string and is never parsed into
 * objects here, so any structure inside it is left to its readers.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A JSA template. Gson writes and reads it, so the field names are the JSON keys and steps keeps
 * its element type. id is the server id ("0" for the built-in entry). Everything stays null until
 * set; getSteps returns the stored list itself.
 */
public class TemplatesBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Text because it holds the server id. Renaming any field in this class changes its JSON key,
	 * so stored or received templates would no longer fill it.
	 */
	private String id;
	private String name;
	private String group;
	private String jsonData;
	private String modifiedOn;
	private String ownerKey;
	private String creatorId;
	private String groupId;
	/**
	 * A raw or Object-typed list here would make Gson build maps instead of TemplateStepsBean
	 * items.
	 */
	private ArrayList<TemplateStepsBean> steps;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getJsonData() {
		return jsonData;
	}
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	public String getModifiedOn() {
		return modifiedOn;
	}
	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	public String getOwnerKey() {
		return ownerKey;
	}
	public void setOwnerKey(String ownerKey) {
		this.ownerKey = ownerKey;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public ArrayList<TemplateStepsBean> getSteps() {
		return steps;
	}
	public void setSteps(ArrayList<TemplateStepsBean> steps) {
		this.steps = steps;
	}

}
