/*
 * A lighter view of a JSA for list rows: only display names and the date, with none of the related
 * row ids, plus a checked flag that a list can toggle per row.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;

/**
 * A saved JSA as listed on the saved-JSA screens. The Strings stay null until set, id starts at 0
 * and the checked flag at false.
 */
public class JSAShowBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private String fileName;
	private String activityName;
	private String workAreaName;
	private String siteName;
	private String companyName;
	/**
	 * Kept as text exactly as set, so sorting these beans by it gives date order only when all of
	 * them share one pattern such as "yyyy-MM-dd".
	 */
	private String jsaDate;
	/**
	 * Beans built fresh start unchecked, so a list that rebuilds its beans clears every tick.
	 */
	private boolean checked;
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
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getWorkAreaName() {
		return workAreaName;
	}
	public void setWorkAreaName(String workAreaName) {
		this.workAreaName = workAreaName;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getJsaDate() {
		return jsaDate;
	}
	public void setJsaDate(String jsaDate) {
		this.jsaDate = jsaDate;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
