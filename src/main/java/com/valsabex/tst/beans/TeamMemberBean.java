/*
 * Adds role, signature and selection state to the lookup row. role_id is text, so matching it
 * against a role's int id needs a conversion such as AppProperties.getInteger.
 */
package com.valsabex.tst.beans;

/**
 * A team member row. role_id is the role's row id as text. The signature image is kept by
 * reference (no copy) and stays null, like the signature date, until set. check starts false.
 */
public class TeamMemberBean extends IdNameBean{
	private static final long serialVersionUID = 1L;
	private boolean check;
	private String role_id;
	/**
	 * A member that has a signature carries the whole array when it is serialized, so the byte
	 * count of the signature adds to everything passed along with it.
	 */
	private byte[] signatureImage;
	private String signatureDate;
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public String getRole_id() {
		return role_id;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	public byte[] getSignatureImage() {
		return signatureImage;
	}
	public void setSignatureImage(byte[] signatureImage) {
		this.signatureImage = signatureImage;
	}
	public String getSignatureDate() {
		return signatureDate;
	}
	public void setSignatureDate(String signatureDate) {
		this.signatureDate = signatureDate;
	}

}
