/*
 * Set whole by the six-argument constructor and read through getters only, so an instance made
 * with the no-argument constructor stays all null. The entries keep the order in which they were
 * passed.
 */
package com.valsabex.tst.model;

import java.io.Serializable;

/**
 * One axis of the risk matrix as the app shows it: its name and the labels of its five steps,
 * entry1 labelling the lowest.
 */
public class RiskSliderBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String name;

	private String entry1;

	private String entry2;

	private String entry3;

	private String entry4;

	private String entry5;

	/**
	 * Kept for parsers that create instances without arguments.
	 */
	public RiskSliderBean(){

	}

	public RiskSliderBean(String name, String entry1, String entry2, String entry3, String entry4, String entry5) {
		super();
		this.name = name;
		this.entry1 = entry1;
		this.entry2 = entry2;
		this.entry3 = entry3;
		this.entry4 = entry4;
		this.entry5 = entry5;
	}

	public String getName() {
		return name;
	}

	public String getEntry1() {
		return entry1;
	}

	public String getEntry2() {
		return entry2;
	}

	public String getEntry3() {
		return entry3;
	}

	public String getEntry4() {
		return entry4;
	}

	public String getEntry5() {
		return entry5;
	}

}
