/*
 * Carries one sync state code, fixed when the event is built.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * Cosmetics sync state. type: 1 running, 2 done, 3 done with a failure.
 */
public class MainAsyncEvent extends BaseEvent {

	private int type;

	public MainAsyncEvent(int type) {
		this.type = type;
	}
}
