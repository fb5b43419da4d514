/*
 * An immutable pair for spinner adapters: it is built once, read through its getters, and its
 * toString decides what a plain adapter displays.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;

/**
 * A spinner entry: the label is shown, the value (usually a row id, "" for a placeholder) is kept.
 * Both stay as given, null included.
 */
public class LabelValueBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String label;
	private String value;
	/**
	 * No null check, so a null label also makes toString return null.
	 */
	public LabelValueBean(String label, String value) {
		this.label = label;
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public String getValue() {
		return value;
	}
	/**
	 * Spinners built from plain ArrayAdapters show this text, so it is the label alone.
	 */
	@Override
	public String toString() {
		return label;
	}

}
