/*
 * Adds only a selection flag to the lookup row, so a task's ticked state travels with it when a
 * list of tasks is serialized.
 */
package com.valsabex.tst.beans;

/**
 * A key task row plus the check flag of the selection lists, which starts false.
 */
public class KeyTasksBean extends IdNameBean{
	private static final long serialVersionUID = 1L;
	private boolean check;
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}

}
