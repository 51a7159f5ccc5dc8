package com.jalsaria.cosmetics.entity.event;

/**
 * A push asked for a sync. type: 1 user data, 2 resources.
 */
public class NotificationEvent extends BaseEvent {

	private int type;

	public NotificationEvent(int type) {
		this.type = type;
	}
}
