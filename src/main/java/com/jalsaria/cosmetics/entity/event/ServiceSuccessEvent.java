/*
 * Passes its text straight to BaseEvent's content.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * The background data service finished its work.
 */
public class ServiceSuccessEvent extends BaseEvent {

	public ServiceSuccessEvent(String content) {
		super(content);
	}
}
