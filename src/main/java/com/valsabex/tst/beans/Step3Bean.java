/*
 * Extends the lookup row with a tick flag and a second, server-side group key, so one bean can be
 * matched to its category both locally and on the server.
 */
package com.valsabex.tst.beans;

/**
 * A hazard, consequence or safety control row. groupId holds the local numeric category (as
 * text) and groupKinvey the server group id; both stay null until set. check starts false.
 * equals is not overridden: two beans for the same row are different objects, so callers match
 * them by getId().
 */
public class Step3Bean extends IdNameBean{
	private static final long serialVersionUID = 1L;
	private boolean check;
	/**
	 * Separate from the inherited getGroupId, so code that needs the server group reads this field
	 * rather than that one.
	 */
	private String groupKinvey;
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public String getGroupKinvey() {
		return groupKinvey;
	}
	public void setGroupKinvey(String groupKinvey) {
		this.groupKinvey = groupKinvey;
	}

}
