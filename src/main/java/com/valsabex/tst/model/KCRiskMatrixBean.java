/*
 * Holds a risk matrix configuration as a JSON-mapped bean. It has a list of states and a list of
 * slider texts, each element parsed into its own bean type, plus access, metadata and owner
 * fields.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class KCRiskMatrixBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Key("_id")
	private String id;
	
	@Key
	private ArrayList<KCRiskStatesBean> states;
	
	/**
	 * The two lists are independent; nothing here ties the number or order of slider entries to
	 * the states.
	 */
	@Key("slider_text")
	private ArrayList<KCRiskSliderBean> sliderText;
	
	@Key("_acl")
	private KCAclBean acl;
	
	@Key("_kmd")
	private KCMetaDataBean metadata;

	@Key("owner_key")
	private String ownerKey;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public KCMetaDataBean getMetadata() {
		return metadata;
	}

	public void setMetadata(KCMetaDataBean metadata) {
		this.metadata = metadata;
	}

	public KCAclBean getAcl() {
		return acl;
	}

	public void setAcl(KCAclBean acl) {
		this.acl = acl;
	}

	public String getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(String ownerKey) {
		this.ownerKey = ownerKey;
	}

	/**
	 * Hands back the stored list, so changes made to it show up in the bean.
	 */
	public ArrayList<KCRiskStatesBean> getStates() {
		return states;
	}

	public void setStates(ArrayList<KCRiskStatesBean> states) {
		this.states = states;
	}

	public ArrayList<KCRiskSliderBean> getSliderText() {
		return sliderText;
	}

	public void setSliderText(ArrayList<KCRiskSliderBean> sliderText) {
		this.sliderText = sliderText;
	}

}
