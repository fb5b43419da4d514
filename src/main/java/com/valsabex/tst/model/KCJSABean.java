/*
 * Models one job safety analysis record as a JSON-mapped bean. Scalar fields describe the job, and
 * lists hold the steps, the team members and per-step entries for responsibilities, risks, key
 * tasks, hazards, safety controls and consequences. Each field maps to the key in its @Key
 * annotation or, where the annotation is bare, to its own name. Unknown keys survive in the
 * GenericJson map. The accessors hand back and store the list references themselves, so editing a
 * returned list edits the bean.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class KCJSABean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Key("_id")
	private String id;
	
	@Key
	private ArrayList<KcJsaResponsiblityBean> responsiblity;
	
	@Key
	private String activity;
	
	/**
	 * Maps to the JSON key date and is stored as a string, with no parsing.
	 */
	@Key("date")
	private String dateJSA;
	
	@Key
	private String address;
	
	@Key("work_permit")
	private String workPermit;
	
	@Key("written_by")
	private String writtenBy;
	
	@Key
	private String company;
	
	@Key("work_area")
	private String workArea;
	
	@Key("team_members")
	private ArrayList<String> teamMembers;
	
	@Key
	private String site;
	
	/**
	 * A boxed Boolean, so it is null when the key is absent from the JSON.
	 */
	@Key("is_complete")
	private Boolean isComplete;
	
	/**
	 * Plain step strings. Each per-step list below carries its own step value, and nothing in this
	 * class keeps those values matching entries here or keeps the list lengths equal.
	 */
	@Key
	private ArrayList<String> steps;
	
	@Key("risk_calculation")
	private ArrayList<KcJsaRiskBean> riskCalculation;
	
	@Key("key_tasks")
	private ArrayList<KcJsaKeyTaskBean> keyTasks;
	
	@Key
	private ArrayList<KcJsaHazardBean> hazards;
	
	@Key("safety_controls")
	private ArrayList<KcJsaSafetyControlsBean> safetyControls;
	
	@Key
	private ArrayList<KcJsaConsequenceBean> consequences;
	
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

	public ArrayList<KcJsaResponsiblityBean> getResponsiblity() {
		return responsiblity;
	}

	public void setResponsiblity(ArrayList<KcJsaResponsiblityBean> responsiblity) {
		this.responsiblity = responsiblity;
	}

	public ArrayList<KcJsaRiskBean> getRiskCalculation() {
		return riskCalculation;
	}

	public void setRiskCalculation(ArrayList<KcJsaRiskBean> riskCalculation) {
		this.riskCalculation = riskCalculation;
	}

	/**
	 * The JSON key comes from the field's annotation, not from this method's name, so renaming
	 * accessors does not change the JSON. Returns null when is_complete was absent, and unboxing
	 * that into a boolean throws NullPointerException.
	 */
	public Boolean isComplete() {
		return isComplete;
	}

	public void setComplete(Boolean isComplete) {
		this.isComplete = isComplete;
	}

	public String getWorkPermit() {
		return workPermit;
	}

	public void setWorkPermit(String workPermit) {
		this.workPermit = workPermit;
	}

	/**
	 * Returns the stored list itself, not a copy, and returns null if steps was never set or
	 * parsed.
	 */
	public ArrayList<String> getSteps() {
		return steps;
	}

	public void setSteps(ArrayList<String> steps) {
		this.steps = steps;
	}

	public ArrayList<KcJsaConsequenceBean> getConsequences() {
		return consequences;
	}

	public void setConsequences(ArrayList<KcJsaConsequenceBean> consequences) {
		this.consequences = consequences;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWrittenBy() {
		return writtenBy;
	}

	public void setWrittenBy(String writtenBy) {
		this.writtenBy = writtenBy;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public ArrayList<KcJsaSafetyControlsBean> getSafetyControls() {
		return safetyControls;
	}

	public void setSafetyControls(ArrayList<KcJsaSafetyControlsBean> safetyControls) {
		this.safetyControls = safetyControls;
	}

	public ArrayList<String> getTeamMembers() {
		return teamMembers;
	}

	public void setTeamMembers(ArrayList<String> teamMembers) {
		this.teamMembers = teamMembers;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public ArrayList<KcJsaKeyTaskBean> getKeyTasks() {
		return keyTasks;
	}

	public void setKeyTasks(ArrayList<KcJsaKeyTaskBean> keyTasks) {
		this.keyTasks = keyTasks;
	}

	public String getDateJSA() {
		return dateJSA;
	}

	public void setDateJSA(String dateJSA) {
		this.dateJSA = dateJSA;
	}

	public String getWorkArea() {
		return workArea;
	}

	public void setWorkArea(String workArea) {
		this.workArea = workArea;
	}

	public ArrayList<KcJsaHazardBean> getHazards() {
		return hazards;
	}

	public void setHazards(ArrayList<KcJsaHazardBean> hazards) {
		this.hazards = hazards;
	}

	public String getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(String ownerKey) {
		this.ownerKey = ownerKey;
	}

}
