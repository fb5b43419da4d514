/*
 * Describes one pending server file by ids alone. Every field is text, refId included, so a caller
 * converts refId to a local row id itself, for example with AppProperties.getInteger, before
 * looking up the JSA or step it belongs to.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;

/**
 * A file waiting to be downloaded from the server. type is "team" (a signature) or "hazard" (a
 * hazard image). refId is the local JSA id for a signature and the local step id for a hazard
 * image. path holds the server file id, not a path, and customField1 holds a signature's date.
 * Everything stays null until set.
 */
public class KCFilesBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The file record's own id is text as well, like the server ids carried by the other beans.
	 */
	private String id;
	private String name;
	private String type;
	private String refId;
	private String path;
	private String customField1;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRefId() {
		return refId;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getCustomField1() {
		return customField1;
	}
	public void setCustomField1(String customField1) {
		this.customField1 = customField1;
	}

}
