/*
 * Gives job-role rows a type of their own while adding no columns to IdNameBean.
 */
package com.valsabex.tst.beans;

/**
 * A job role row: exactly the columns of IdNameBean.
 */
public class JobRoleBean extends IdNameBean{
	private static final long serialVersionUID = 1L;

}
