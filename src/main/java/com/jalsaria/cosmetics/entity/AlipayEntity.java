/*
 * Read-only holder for the parameters of a payment order together with their signature. It has no
 * setters and no constructor that takes arguments, so its private fields can only be filled from
 * outside through reflection, for example by a JSON mapper.
 */
package com.jalsaria.cosmetics.entity;

public class AlipayEntity {

	private String partner;
	private String out_trade_no;
	private String subject;
	private String body;
	private String total_fee;
	private String notify_url;
	private String service;
	/**
	 * The getter keeps the leading underscore, which is why it is named get_input_charset.
	 */
	private String _input_charset;
	private String return_url;
	private String payment_type;
	private String seller_id;
	private String it_b_pay;
	/**
	 * The signature is kept exactly as received; nothing in this class computes or checks it.
	 */
	private String sign;

	public String getPartner() {
		return partner;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getService() {
		return service;
	}

	public String get_input_charset() {
		return _input_charset;
	}

	public String getReturn_url() {
		return return_url;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public String getIt_b_pay() {
		return it_b_pay;
	}

	public String getSign() {
		return sign;
	}
}
