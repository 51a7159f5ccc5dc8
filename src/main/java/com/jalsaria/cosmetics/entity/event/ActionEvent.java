/*
 * An event carrying an action name plus optional num and money strings; the action is set in the
 * constructor and the other two start null.
 */
package com.jalsaria.cosmetics.entity.event;

public class ActionEvent extends BaseEvent {

	/**
	 * The constant values differ from their names, so compare actionName against these constants
	 * with equals rather than retyping the literals.
	 */
	public static final String ACTION_MSGNUM_CHANGE = "action_change";
	public static final String ACTION_CHARGE  = "action_charge";
	public static final String ACTION_TAKEOFF = "action_take";
	
	
	private String actionName;
	private String num;
	private String money;

	
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public ActionEvent(String actionName) {
		super();
		this.actionName = actionName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
	
}
