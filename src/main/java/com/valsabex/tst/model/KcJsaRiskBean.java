/*
 * Pairs a step string with a risk string, as a JSON object with the keys step and risk. KCJSABean
 * holds these in its risk_calculation list.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

public class KcJsaRiskBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Key
	private String step;
	
	@Key
	private String risk;

	public KcJsaRiskBean(){
		
	}
	
	/**
	 * Both arguments are stored as given, including null.
	 */
	public KcJsaRiskBean(String step, String risk) {
		super();
		this.step = step;
		this.risk = risk;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getRisk() {
		return risk;
	}

	public void setRisk(String risk) {
		this.risk = risk;
	}
	
}
