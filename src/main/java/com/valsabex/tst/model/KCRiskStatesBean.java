/*
 * The JSON parser fills this from one element of the states array, each field from the key of the
 * same name, and it is read through getters only. Its three fields match RiskStatesBean, which
 * adds riskIndex.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One state of the server risk matrix (lowest first, in array order): its title, its colour as
 * "#RRGGBB" and its description. Each field is null when its key is absent.
 */
public class KCRiskStatesBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key
	private String title;

	@Key
	private String color;

	@Key
	private String description;

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}

	public String getDescription() {
		return description;
	}

}
