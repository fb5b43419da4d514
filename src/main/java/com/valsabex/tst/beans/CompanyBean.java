/*
 * Adds a logo blob and two text columns on top of the id, name, sync and ownership columns
 * inherited from IdNameBean.
 */
package com.valsabex.tst.beans;

/**
 * A company, site or work area row (the three tables share this layout). logo is kept by
 * reference and, like activity_name and work_area, stays null until set.
 */
public class CompanyBean extends IdNameBean{
	/**
	 * Own serial version beside the superclass's; both must stay compatible for a stored or passed
	 * bean to read back.
	 */
	private static final long serialVersionUID = 1L;
	private byte[] logo;
	private String activity_name;
	private String work_area;
	public void setLogo(byte[] logo) {
		this.logo = logo;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	public void setWork_area(String work_area) {
		this.work_area = work_area;
	}

}
