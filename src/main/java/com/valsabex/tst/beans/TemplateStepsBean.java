/*
 * Serializable holder for a named template step made of four string lists: key tasks, hazards,
 * consequences and safety controls.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateStepsBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Each list is null until its setter runs, and each getter returns the stored list itself, so
	 * a caller's edits change this bean's contents.
	 */
	private ArrayList<String> keyTasks;
	private ArrayList<String> hazards;
	private ArrayList<String> consequences;
	private ArrayList<String> safetyControls;
	private String name;
	public ArrayList<String> getKeyTasks() {
		return keyTasks;
	}
	public void setKeyTasks(ArrayList<String> keyTasks) {
		this.keyTasks = keyTasks;
	}
	public ArrayList<String> getHazards() {
		return hazards;
	}
	public void setHazards(ArrayList<String> hazards) {
		this.hazards = hazards;
	}
	public ArrayList<String> getConsequences() {
		return consequences;
	}
	public void setConsequences(ArrayList<String> consequences) {
		this.consequences = consequences;
	}
	public ArrayList<String> getSafetyControls() {
		return safetyControls;
	}
	public void setSafetyControls(ArrayList<String> safetyControls) {
		this.safetyControls = safetyControls;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	

}
