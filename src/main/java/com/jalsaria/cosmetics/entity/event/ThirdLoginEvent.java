package com.jalsaria.cosmetics.entity.event;

/**
 * A third-party login; type 1 is the quick login from the menu.
 */
public class ThirdLoginEvent extends BaseEvent {

	private int type;

	public int getType() {
		return type;
	}
}
