/*
 * Carries one set of display settings as a JSON-mapped bean: colours, navigation text and logos,
 * alongside the nested access and metadata objects. Each @Key field maps to the snake_case key in
 * its annotation. The accessors only get and replace fields, with no validation.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

public class KCBrandingBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Key("_id")
	private String id;
	
	/**
	 * Colour values are plain strings and no format is checked here, so whatever the JSON holds
	 * passes through unchanged.
	 */
	@Key("heading_color")
	private String headingColor;
	
	@Key("btn_color")
	private String btnColor;
	
	@Key("nav_color")
	private String navColor;
	
	@Key("nav_txt_color")
	private String navTextColor;
	
	@Key("nav_txt")
	private String navText;
	
	@Key
	private String logo;
	
	@Key("logo_app")
	private String logoApp;
	
	@Key("_acl")
	private KCAclBean acl;
	
	@Key("_kmd")
	private KCMetaDataBean metadata;

	/**
	 * Read from owner_key; nothing in this class fills it in or checks it.
	 */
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

	public String getHeadingColor() {
		return headingColor;
	}

	public void setHeadingColor(String headingColor) {
		this.headingColor = headingColor;
	}

	public String getBtnColor() {
		return btnColor;
	}

	public void setBtnColor(String btnColor) {
		this.btnColor = btnColor;
	}

	public String getNavColor() {
		return navColor;
	}

	public void setNavColor(String navColor) {
		this.navColor = navColor;
	}

	public String getNavTextColor() {
		return navTextColor;
	}

	public void setNavTextColor(String navTextColor) {
		this.navTextColor = navTextColor;
	}

	public String getNavText() {
		return navText;
	}

	public void setNavText(String navText) {
		this.navText = navText;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogoApp() {
		return logoApp;
	}

	public void setLogoApp(String logoApp) {
		this.logoApp = logoApp;
	}

	public String getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(String ownerKey) {
		this.ownerKey = ownerKey;
	}
}
