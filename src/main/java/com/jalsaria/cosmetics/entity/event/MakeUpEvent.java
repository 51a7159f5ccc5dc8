package com.jalsaria.cosmetics.entity.event;

/**
 * Something happened to the makeup work at position. actionType: 1 deleted, 2 and 4 praised,
 * 3 uploaded.
 */
public class MakeUpEvent extends BaseEvent {

	private int position;
	private int actionType;

	public MakeUpEvent(int position, int actionType) {
		this.position = position;
		this.actionType = actionType;
	}

	public int getPosition() {
		return position;
	}

	public int getActionType() {
		return actionType;
	}
}
