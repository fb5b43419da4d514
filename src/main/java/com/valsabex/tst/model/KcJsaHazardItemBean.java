/*
 * Created by the JSON parser through the empty constructor and the @Key fields, or by callers with
 * a name and an image file id. There are no setters, so the fields change only through
 * GenericJson's set.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One hazard of a JSA step. path holds the server file id of the hazard's image (not a path), or
 * "" when there is none.
 */
public class KcJsaHazardItemBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key
	private String name;

	@Key
	private String path;

	/**
	 * Kept for the JSON parser, which creates instances without arguments.
	 */
	public KcJsaHazardItemBean(){

	}

	public KcJsaHazardItemBean(String name, String path) {
		super();
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

}
