/*
 * Built either by the JSON parser, through the no-argument constructor with step and consequence
 * filled from their keys, or by callers through the two-argument constructor. getConsequence
 * returns the held list itself, so adding to it changes what is serialized.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The consequences of one JSA step, by name. The list given to the
 * constructor is kept itself, not a copy, under the JSON key "consequence".
 */
public class KcJsaConsequenceBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key
	private String step;

	@Key
	private ArrayList<String> consequence;

	/**
	 * Kept for the JSON parser, which creates instances without arguments.
	 */
	public KcJsaConsequenceBean(){

	}

	public KcJsaConsequenceBean(String step, ArrayList<String> consequence) {
		super();
		this.step = step;
		this.consequence = consequence;
	}

	public String getStep() {
		return step;
	}

	public ArrayList<String> getConsequence() {
		return consequence;
	}

}
