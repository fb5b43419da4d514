/*
 * Pairs a step string with the list of hazard items found for that step, as one JSON object with
 * the keys step and hazard. KCJSABean holds a list of these.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class KcJsaHazardBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Key
	private String step;
	
	@Key
	private ArrayList<KcJsaHazardItemBean> hazard;

	/**
	 * This parameterless constructor lets the JSON parser build the bean reflectively before it
	 * fills the fields.
	 */
	public KcJsaHazardBean(){
		
	}
	
	public KcJsaHazardBean(String step, ArrayList<KcJsaHazardItemBean> hazards){
		super();
		this.step = step;
		this.hazard = hazards;
	}
	
	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public ArrayList<KcJsaHazardItemBean> getHazard() {
		return hazard;
	}

	public void setHazard(ArrayList<KcJsaHazardItemBean> hazard) {
		this.hazard = hazard;
	}
		
}
