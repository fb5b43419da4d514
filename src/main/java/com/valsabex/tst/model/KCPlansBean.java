/*
 * The JSON parser fills this from one plans record, each @Key field taking the value of its named
 * key, and serialization writes the same keys back. UpgradeActivity reads id to match the chosen
 * plan and androidIdentifier to get the store product id. Every field has a getter and a setter,
 * and no value is checked.
 */
package com.valsabex.tst.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * A record of the "plans" collection. The String fields start null and stay null when their key
 * is absent; price and intervalCount, being primitives, stay 0. jsa_number, users_number and
 * logo_number must arrive as JSON strings.
 */
public class KCPlansBean extends GenericJson implements Serializable{

	private static final long serialVersionUID = 1L;

	@Key("_id")
	private String id;

	@Key
	private String name;

	/**
	 * Callers get text back and must convert it, for example "10" to 10, before using it as a
	 * count.
	 */
	@Key("jsa_number")
	private String jsaNumber;

	@Key("users_number")
	private String usersNumber;

	@Key("logo_number")
	private String logoNumber;

	@Key
	private String status;

	/**
	 * A float keeps about seven significant digits, so 12.99 is held as the nearest float. A
	 * missing key leaves 0, which callers cannot tell apart from a price of 0.
	 */
	@Key
	private float price;

	@Key
	private String currency;

	@Key
	private String interval;

	/**
	 * Like price, this stays 0 when the key is absent, indistinguishable from a sent 0.
	 */
	@Key("interval_count")
	private int intervalCount;

	@Key("ios_identifier")
	private String iosIdentifier;

	/**
	 * UpgradeActivity's getAndroidIdentifier returns this value to be passed to
	 * StoreBilling.purchase; it is null when the record has no such key.
	 */
	@Key("android_identifier")
	private String androidIdentifier;

	/**
	 * The nested "_kmd" block, parsed into KCMetaDataBean; setMetadata lets a caller replace it
	 * whole.
	 */
	@Key("_kmd")
	private KCMetaDataBean metadata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJsaNumber() {
		return jsaNumber;
	}

	public void setJsaNumber(String jsaNumber) {
		this.jsaNumber = jsaNumber;
	}

	public String getUsersNumber() {
		return usersNumber;
	}

	public void setUsersNumber(String usersNumber) {
		this.usersNumber = usersNumber;
	}

	public String getLogoNumber() {
		return logoNumber;
	}

	public void setLogoNumber(String logoNumber) {
		this.logoNumber = logoNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public int getIntervalCount() {
		return intervalCount;
	}

	public void setIntervalCount(int intervalCount) {
		this.intervalCount = intervalCount;
	}

	public String getIosIdentifier() {
		return iosIdentifier;
	}

	public void setIosIdentifier(String iosIdentifier) {
		this.iosIdentifier = iosIdentifier;
	}

	public String getAndroidIdentifier() {
		return androidIdentifier;
	}

	public void setAndroidIdentifier(String androidIdentifier) {
		this.androidIdentifier = androidIdentifier;
	}

	public KCMetaDataBean getMetadata() {
		return metadata;
	}

	public void setMetadata(KCMetaDataBean metadata) {
		this.metadata = metadata;
	}

}
