/*
 * Carries the registered phone number, set once in the constructor.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * A phone number finished registering; the login form fills it in.
 */
public class RegisterEvent extends BaseEvent {

	private String telphone;

	public RegisterEvent(String telphone) {
		this.telphone = telphone;
	}

	public String getTelphone() {
		return telphone;
	}
}
