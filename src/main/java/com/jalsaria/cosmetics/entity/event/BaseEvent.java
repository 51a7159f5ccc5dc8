/*
 * Gives every event an optional text content, set only through the one-argument constructor.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * Parent of the events posted on the EventBus; subscribers take a BaseEvent and test its class.
 */
public class BaseEvent {

	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private String content;

	public BaseEvent() {
	}

	public BaseEvent(String content) {
		this.content = content;
	}
}
