/*
 * Both constructors set position and actionType the same way. The three-argument one adds
 * makeupId, which otherwise stays null. A receiver that locates works by id must handle that null
 * for events built with two arguments.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * Something happened to the makeup work at position. actionType: 1 deleted, 2 and 4 praised,
 * 3 uploaded.
 */
public class MakeUpEvent extends BaseEvent {

	private int position;
	private int actionType;
	/** 点赞 (4) 时被赞作品的 id: 收到的页面按它找作品, 它的列表可能另有次序 */
	private String makeupId;

	public MakeUpEvent(int position, int actionType) {
		this.position = position;
		this.actionType = actionType;
	}

	public MakeUpEvent(int position, int actionType, String makeupId) {
		// Delegates so both constructors share the same assignment of position and actionType.
		this(position, actionType);
		this.makeupId = makeupId;
	}

	public String getMakeupId() {
		return makeupId;
	}

	public int getPosition() {
		return position;
	}

	public int getActionType() {
		return actionType;
	}
}
