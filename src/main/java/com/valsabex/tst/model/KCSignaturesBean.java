/*
 * Represents one signature record as a JSON-mapped bean: an image string, the member, the jsa_file
 * reference and a date, plus access, metadata and owner fields. The accessors just read and
 * replace fields.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

public class KCSignaturesBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Key("_id")
	private String id;
	
	/**
	 * Stored as the string found in the JSON; no decoding or size check happens here.
	 */
	@Key
	private String image;
	
	@Key
	private String member;
	
	@Key("jsa_file")
	private String jsaFile;
	
	/**
	 * Maps to the key date, the same key name KCJSABean uses for its own date, and is kept as an
	 * unparsed string.
	 */
	@Key("date")
	private String signDate;
	
	@Key("_acl")
	private KCAclBean acl;
	
	@Key("_kmd")
	private KCMetaDataBean metadata;
	
	@Key("owner_key")
	private String ownerKey;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public KCMetaDataBean getMetadata() {
		return metadata;
	}

	public void setMetadata(KCMetaDataBean metadata) {
		this.metadata = metadata;
	}

	public KCAclBean getAcl() {
		return acl;
	}

	public void setAcl(KCAclBean acl) {
		this.acl = acl;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getJsaFile() {
		return jsaFile;
	}

	public void setJsaFile(String jsaFile) {
		this.jsaFile = jsaFile;
	}

	public String getSignDate() {
		return signDate;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(String ownerKey) {
		this.ownerKey = ownerKey;
	}

}
