/*
 * Set whole by the four-argument constructor and read through getters only. The no-argument
 * constructor leaves riskIndex at 0, outside 1 to 4, and the strings null.
 */
package com.valsabex.tst.model;

import java.io.Serializable;

/**
 * One risk level as the app shows it: riskIndex 1 to 4 (Low to Extreme), a title, a colour as
 * "#RRGGBB" for Color.parseColor and a description.
 */
public class RiskStatesBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private int riskIndex;

	private String title;

	/**
	 * "#FF0000" gives opaque red; Color.parseColor throws IllegalArgumentException on text it
	 * cannot read.
	 */
	private String color;

	private String description;

	/**
	 * Kept for parsers that create instances without arguments.
	 */
	public RiskStatesBean(){

	}

	public RiskStatesBean(int riskIndex, String title, String color, String description) {
		super();
		this.riskIndex = riskIndex;
		this.title = title;
		this.color = color;
		this.description = description;
	}

	public int getRiskIndex() {
		return riskIndex;
	}

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}

	public String getDescription() {
		return description;
	}

}
