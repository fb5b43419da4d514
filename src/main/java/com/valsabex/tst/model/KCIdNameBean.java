/*
 * The google-api-client JSON parser fills the @Key fields by their JSON names, so "_id", "_acl",
 * "_kmd", "owner_key" and "group_id" land in the camel-case fields. The nested blocks are parsed
 * into KCAclBean and KCMetaDataBean. The same names are used when the object is serialized again.
 * group has only a setter, and acl and metadata have only getters.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * An id and name record, used for the companies, sites, work-areas, roles, job-steps, key-tasks,
 * hazards, consequences, safety-controls and groups collections. All fields start null and stay
 * null when their key is absent. Other keys, such as "is_archived", go through set and get.
 */
public class KCIdNameBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key("_id")
	private String id;

	@Key
	private String name;

	/**
	 * "group" and "group_id" are separate keys that this class never keeps in step.
	 */
	@Key
	private String group;

	/**
	 * acl and metadata have no setters, so they only ever hold what came from parsed server JSON.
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

	public void setGroup(String group) {
		this.group = group;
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
