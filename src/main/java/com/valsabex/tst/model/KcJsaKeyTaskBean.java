/*
 * The JSON parser fills step and task through the no-argument constructor, while callers use the
 * two-argument one. getTask hands out the held list, so editing it edits the bean and the JSON
 * later written from it.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The key tasks of one JSA step, by name. The list given to the
 * constructor is kept itself, not a copy, under the JSON key "task".
 */
public class KcJsaKeyTaskBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key
	private String step;

	@Key
	private ArrayList<String> task;

	/**
	 * Kept for the JSON parser, which creates instances without arguments.
	 */
	public KcJsaKeyTaskBean(){

	}

	public KcJsaKeyTaskBean(String step, ArrayList<String> task) {
		super();
		this.step = step;
		this.task = task;
	}

	public String getStep() {
		return step;
	}

	public ArrayList<String> getTask() {
		return task;
	}

}
