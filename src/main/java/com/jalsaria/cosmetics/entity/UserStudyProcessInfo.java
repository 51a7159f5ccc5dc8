/*
 * Star progress counts from the server, all kept as strings. Callers parse them before doing any
 * arithmetic such as stars left to the next level.
 */
package com.jalsaria.cosmetics.entity;

public class UserStudyProcessInfo {

	private String star;
	private String upgrade_need_star;
	private String appraise_star;
	private String login_star;
	private String next_step_star;

	public String getStar() {
		return star;
	}

	public String getUpgrade_need_star() {
		return upgrade_need_star;
	}

	public String getAppraise_star() {
		return appraise_star;
	}

	public String getLogin_star() {
		return login_star;
	}

	public String getNext_step_star() {
		return next_step_star;
	}
}
