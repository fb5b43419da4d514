/*
 * Extends the lookup row so a step can carry its assignee and rating beside its name. The member
 * id and name are separate fields, and the bean does not keep them in step.
 */
package com.valsabex.tst.beans;

/**
 * A job step row plus the step's responsible member and risk rating. teamMemberId and
 * riskMatrixValue start at 0, meaning "not assigned" and "not rated"; check starts false.
 */
public class JobStepsBean extends IdNameBean{
	private static final long serialVersionUID = 1L;
	private boolean check;
	private int teamMemberId;
	private String teamMemberName;
	/**
	 * Uses the levels of AppProperties.getRiskBeanById: 1 to 4 select a matrix state, and the
	 * starting 0 gives its "Not Rated" state.
	 */
	private int riskMatrixValue;
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public int getTeamMemberId() {
		return teamMemberId;
	}
	public void setTeamMemberId(int teamMemberId) {
		this.teamMemberId = teamMemberId;
	}
	public String getTeamMemberName() {
		return teamMemberName;
	}
	public void setTeamMemberName(String teamMemberName) {
		this.teamMemberName = teamMemberName;
	}
	public int getRiskMatrixValue() {
		return riskMatrixValue;
	}
	public void setRiskMatrixValue(int riskMatrixValue) {
		this.riskMatrixValue = riskMatrixValue;
	}

}
