/*
 * The JSON parser fills this from one object of the risk matrix, by @Key on matching names, and
 * the getters only read it. Its name and five entries line up one to one with RiskSliderBean's
 * fields.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One axis of the server risk matrix: its name and the labels of its five steps, entry1 being the
 * lowest. Each field is null when its key is absent.
 */
public class KCRiskSliderBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * With getters only, every value here comes from parsed JSON or GenericJson's set.
	 */
	@Key
	private String name;

	@Key
	private String entry1;

	@Key
	private String entry2;

	@Key
	private String entry3;

	@Key
	private String entry4;

	@Key
	private String entry5;

	public String getName() {
		return name;
	}

	public String getEntry1() {
		return entry1;
	}

	public String getEntry2() {
		return entry2;
	}

	public String getEntry3() {
		return entry3;
	}

	public String getEntry4() {
		return entry4;
	}

	public String getEntry5() {
		return entry5;
	}

}
