/*
 * GenericJson's @Key reflection fills creator from the key of the same name when the "_acl" object
 * is parsed; getCreator only reads it, because the class has no setter.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * The "_acl" block of a record. Only creator (the creating user's id) is mapped; other keys stay
 * in the unknown keys of GenericJson and are written back on save.
 */
public class KCAclBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key
	private String creator;

	public String getCreator() {
		return creator;
	}

}
