/*
 * An event with an integer type chosen from the constants below, plus content handed to
 * BaseEvent's constructor.
 */
package com.jalsaria.cosmetics.entity.event;

public class MainCosmeticsEvent extends BaseEvent {
	public static final int ADD = 0;
	public static final int REDUCE = 1;
	public static final int LOGINSUCESS = 2;
	public static final int LOGINOUT = 3;
	public static final int GET_USERINFO = 4;
	public static final int UPDATE_USERINFO = 5;
	public static final int BIND_PHONE = 6;
	public static final int ORDER_SUCESS = 7;
	public static final int BIND_SUCESS = 8;
	public static final int SIGN_SUCESS = 9;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MainCosmeticsEvent(int type, String content) {
		super(content);
		this.type = type;
	}
	/**
	 * The no-arg constructor leaves type at 0, which equals ADD, so call setType before posting
	 * the event.
	 */
	public MainCosmeticsEvent() {
	}

}
