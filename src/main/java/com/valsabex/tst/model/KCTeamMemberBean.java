/*
 * The JSON parser fills the @Key fields from one team member record, mapping "_id", "_acl",
 * "_kmd", "owner_key" and "group_id" to the camel-case fields and the nested blocks to KCAclBean
 * and KCMetaDataBean. id, name, role, ownerKey and groupId have setters for records built locally.
 * acl and metadata are only read.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * A record of the "team-members" collection. role carries the role's name, not a local id. All
 * fields start null and stay null when their key is absent. Other keys, such as "is_archived", go
 * through set and get.
 */
public class KCTeamMemberBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key("_id")
	private String id;

	@Key
	private String name;

	@Key
	private String role;

	/**
	 * acl.getCreator gives the id of the user who created the member; acl is null when the record
	 * had no "_acl" block.
	 */
	@Key("_acl")
	private KCAclBean acl;

	@Key("_kmd")
	private KCMetaDataBean metadata;

	@Key("owner_key")
	private String ownerKey;

	@Key("group_id")
	private String groupId;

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

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public KCMetaDataBean getMetadata() {
		return metadata;
	}

	public KCAclBean getAcl() {
		return acl;
	}

	public String getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(String ownerKey) {
		this.ownerKey = ownerKey;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
