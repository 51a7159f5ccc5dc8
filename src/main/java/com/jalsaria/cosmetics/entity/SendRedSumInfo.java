/*
 * Serializable read-only summary holding total_money, rank_num, send_user_num and send_num, each a
 * string that callers must parse before any arithmetic.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;

public class SendRedSumInfo implements Serializable {

	private String total_money;
	private String rank_num;
	private String send_user_num;
	private String send_num;

	public String getTotal_money() {
		return total_money;
	}

	public String getRank_num() {
		return rank_num;
	}

	public String getSend_user_num() {
		return send_user_num;
	}

	public String getSend_num() {
		return send_num;
	}
}
