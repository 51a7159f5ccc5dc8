/*
 * Holds the login entry point code, set once and read through getType.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * A third-party login; type 0 is the quick login from LoginFragment, 1 from the menu, 2 from LoginActivity.
 */
public class ThirdLoginEvent extends BaseEvent {

	private int type;

	public ThirdLoginEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
