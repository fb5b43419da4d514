/*
 * Carries one JSA header between screens and the database. The chosen company, site and work area
 * are each held twice, as a row id and as a display name, so a screen can show the names without
 * another lookup. The trailing text fields are the same sync, server and ownership columns that
 * the lookup rows carry.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;

/**
 * A JSA row of tblJSA, passed between screens through Bundle.putSerializable. The ids start at 0
 * and every String at null until set. writtenBy is the writing member's row id, writtenByName
 * that member's name; jsaStatus is "I", "C" or "S"; jsaDate is "yyyy-MM-dd" or "".
 */
public class JSABean implements Serializable{
	/**
	 * Any screen that restores a serialized JSABean needs this version to match, so keep it while
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String fileName;
	/**
	 * Each id pairs with the name field that follows it, and setting one never updates the other,
	 * so callers set both together.
	 */
	private int companyId;
	private String companyName;
	private int siteId;
	private String siteName;
	private int workAreaId;
	private String workAreaName;
	private String address;
	private String activityName;
	private String workPermitNum;
	/**
	 * Held as plain text; AppProperties.changeDateFormat with "yyyy-MM-dd" as inFormat turns it
	 * into display text, and it returns "" for the empty value.
	 */
	private String jsaDate;
	/**
	 * An int row id, while creatorId below is text, so comparing the two needs a conversion such
	 * as AppProperties.getInteger.
	 */
	private int writtenBy;
	private String writtenByName;
	/**
	 * Stored exactly as given; nothing here limits it to the three codes, so any check lies with
	 * the caller.
	 */
	private String jsaStatus;
	private String modified_on;
	private String isSynced;
	private String status;
	/**
	 * Text, unlike the int local id, so the local and server identities of one JSA can be carried
	 * side by side.
	 */
	private String serverId;
	private String ownerKey;
	private String creatorId;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getCompanyId() {
		return companyId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public int getSiteId() {
		return siteId;
	}
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public int getWorkAreaId() {
		return workAreaId;
	}
	public void setWorkAreaId(int workAreaId) {
		this.workAreaId = workAreaId;
	}
	public String getWorkAreaName() {
		return workAreaName;
	}
	public void setWorkAreaName(String workAreaName) {
		this.workAreaName = workAreaName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getWorkPermitNum() {
		return workPermitNum;
	}
	public void setWorkPermitNum(String workPermitNum) {
		this.workPermitNum = workPermitNum;
	}
	public String getJsaDate() {
		return jsaDate;
	}
	public void setJsaDate(String jsaDate) {
		this.jsaDate = jsaDate;
	}
	public int getWrittenBy() {
		return writtenBy;
	}
	public void setWrittenBy(int writtenBy) {
		this.writtenBy = writtenBy;
	}
	public String getWrittenByName() {
		return writtenByName;
	}
	public void setWrittenByName(String writtenByName) {
		this.writtenByName = writtenByName;
	}
	public String getJsaStatus() {
		return jsaStatus;
	}
	public void setJsaStatus(String jsaStatus) {
		this.jsaStatus = jsaStatus;
	}
	public void setModified_on(String modified_on) {
		this.modified_on = modified_on;
	}
	public void setIsSynced(String isSynced) {
		this.isSynced = isSynced;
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
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

}
