/*
 * Holds six references that only the full constructor sets; there are no setters, so a matrix made
 * with the no-argument constructor keeps all six null. The states and sliders are held as passed,
 * shared with whoever built them. Every part implements Serializable, so the whole matrix can be
 * written as one object.
 */
package com.valsabex.tst.model;

import java.io.Serializable;

/**
 * The risk matrix as the app shows it: four states, Low (zero) to Extreme (three), and two axes,
 * likelihood (sliderOne) and consequence (sliderTwo).
 */
public class RiskMatrixDataBean implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * stateZero to stateThree follow the order of the constructor's first four arguments, lowest
	 * risk first.
	 */
	private RiskStatesBean stateZero;

	private RiskStatesBean stateOne;

	private RiskStatesBean stateTwo;

	private RiskStatesBean stateThree;

	private RiskSliderBean sliderOne;

	private RiskSliderBean sliderTwo;

	/**
	 * Kept for parsers that create instances without arguments.
	 */
	public RiskMatrixDataBean(){

	}

	public RiskMatrixDataBean(RiskStatesBean stateZero, RiskStatesBean stateOne, RiskStatesBean stateTwo,
			RiskStatesBean stateThree, RiskSliderBean sliderOne, RiskSliderBean sliderTwo) {
		super();
		this.stateZero = stateZero;
		this.stateOne = stateOne;
		this.stateTwo = stateTwo;
		this.stateThree = stateThree;
		this.sliderOne = sliderOne;
		this.sliderTwo = sliderTwo;
	}

	public RiskStatesBean getStateZero() {
		return stateZero;
	}

	public RiskStatesBean getStateOne() {
		return stateOne;
	}

	public RiskStatesBean getStateTwo() {
		return stateTwo;
	}

	public RiskStatesBean getStateThree() {
		return stateThree;
	}

	public RiskSliderBean getSliderOne() {
		return sliderOne;
	}

	public RiskSliderBean getSliderTwo() {
		return sliderTwo;
	}

}
