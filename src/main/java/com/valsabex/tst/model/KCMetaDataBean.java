/*
 * Parsed as the nested object under a record's "_kmd" key; setLmt stores a value that is
 * serialized back under "lmt".
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * The "_kmd" block the server adds to every record. Only lmt (last modified time, as text) is
 * mapped; it is null when the key is absent.
 */
public class KCMetaDataBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key
	private String lmt;

	public String getLmt() {
		return lmt;
	}

	public void setLmt(String lmt) {
		this.lmt = lmt;
	}

}
