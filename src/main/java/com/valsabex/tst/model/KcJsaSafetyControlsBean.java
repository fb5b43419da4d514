/*
 * Created empty and filled by the JSON parser from the "step" and "control" keys, or built by
 * callers with a step name and a list. getControl returns that same list, so any change made
 * through it shows up when the bean is serialized.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The safety controls of one JSA step, by name. The list given to the
 * constructor is kept itself, not a copy, under the JSON key "control".
 */
public class KcJsaSafetyControlsBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key
	private String step;

	@Key
	private ArrayList<String> control;

	/**
	 * Kept for the JSON parser, which creates instances without arguments.
	 */
	public KcJsaSafetyControlsBean(){

	}

	public KcJsaSafetyControlsBean(String step, ArrayList<String> control) {
		super();
		this.step = step;
		this.control = control;
	}

	public String getStep() {
		return step;
	}

	public ArrayList<String> getControl() {
		return control;
	}

}
