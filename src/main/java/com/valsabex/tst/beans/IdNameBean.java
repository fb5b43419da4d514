/*
 * Base row shape for the lookup tables: an int key and a display name, then text columns that
 * track sync state, server identity and ownership. Subclasses add only their extra columns, so a
 * change here changes every row bean that extends it.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;

/**
 * One row of a local lookup table, with its columns in table order: id, name, modified_on,
 * isSynced ("Yes"/"No"), status, serverId, ownerKey, creatorId, groupId. The id is 0 and every
 * String is null until its setter runs. The other row beans extend this one.
 */
public class IdNameBean implements Serializable{
	/**
	 * Subclasses declare their own version as well; serialization checks each class in the chain
	 * separately.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String modified_on;
	private String isSynced;
	private String status;
	private String serverId;
	/**
	 * Matches the ownerKey column that AppProperties.getSelectWhereClause filters on, where "-1"
	 * marks rows shared by every user.
	 */
	private String ownerKey;
	private String creatorId;
	private String groupId;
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
	public void setModified_on(String modified_on) {
		this.modified_on = modified_on;
	}
	public void setIsSynced(String isSynced) {
		this.isSynced = isSynced;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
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

}
