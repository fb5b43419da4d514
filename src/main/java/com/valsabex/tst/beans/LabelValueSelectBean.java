/*
 * Pairs a label and value that are fixed at construction with one mutable flag, for lists where
 * the user ticks entries.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;

/**
 * A label and value with a selected flag, which starts false.
 */
public class LabelValueSelectBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String label;
	private String value;
	private boolean selected;
	public LabelValueSelectBean(String label, String value) {
		this.label = label;
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public String getValue() {
		return value;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	@Override
	public String toString() {
		// Unlike LabelValueBean, this prints all three fields, so an ArrayAdapter built on these
		// beans would display this form rather than the label.
		return "LabelValueSelectBean [label=" + label + ", value=" + value + ", selected=" + selected + "]";
	}

}
