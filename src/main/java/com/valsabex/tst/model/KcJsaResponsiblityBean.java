/*
 * Ties one step string to its responsibility text, as a JSON object with the keys step and
 * responsiblity. KCJSABean keeps a list of these.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

public class KcJsaResponsiblityBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Key
	private String step;
	
	@Key
	private String responsiblity;

	public KcJsaResponsiblityBean(){
		
	}
	
	public KcJsaResponsiblityBean(String step, String responsibilities) {
		super();
		this.step = step;
		this.responsiblity = responsibilities;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getResponsiblity() {
		return responsiblity;
	}

	public void setResponsiblity(String responsiblity) {
		this.responsiblity = responsiblity;
	}
	
}
