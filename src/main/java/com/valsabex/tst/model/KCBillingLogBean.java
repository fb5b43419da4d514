/*
 * Holds one billing record as a JSON-mapped bean. Each @Key field is read from and written to the
 * JSON key named in its annotation, or to the field's own name where the annotation is bare. The
 * getters and setters only read or replace those fields. Keys in the JSON that no field declares
 * are kept in the GenericJson map rather than dropped.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

public class KCBillingLogBean extends GenericJson implements Serializable{

	/**
	 * Kept constant so serialized instances stay readable when fields change; fields absent from
	 * the stream come back as their defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	@Key("_id")
	private String id;
	
	@Key
	private String plan;
	
	/**
	 * plan_id is stored apart from plan, and neither setter updates the other.
	 */
	@Key("plan_id")
	private String planId;
	
	@Key
	private String cycle;
	
	@Key("_acl")
	private KCAclBean acl;
	
	@Key("user_id")
	private String userId;
	
	@Key
	private String username;
	
	/**
	 * A primitive float, so a record whose JSON has no amount reads as 0.0 rather than null.
	 */
	@Key
	private float amount;
	
	@Key
	private String email;
	
	@Key("plan_duration")
	private String planDuration;
	
	@Key("_kmd")
	private KCMetaDataBean metadata;

	@Key("subscribed_via")
	private String subscribedVia;
	
	/**
	 * Kept as the raw string from the JSON; nothing here parses it or checks its format.
	 */
	@Key("purchase_date")
	private String purchaseDate;
	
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

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getPlanDuration() {
		return planDuration;
	}

	public void setPlanDuration(String planDuration) {
		this.planDuration = planDuration;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSubscribedVia() {
		return subscribedVia;
	}

	public void setSubscribedVia(String subscribedVia) {
		this.subscribedVia = subscribedVia;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}
}
