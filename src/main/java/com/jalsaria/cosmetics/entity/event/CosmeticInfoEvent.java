/*
 * Both values are set only in the constructor and read through getters, so an event cannot change
 * after it is posted.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * A makeup work got a grade: position in the photo list (-1 for none) and the grade given.
 */
public class CosmeticInfoEvent extends BaseEvent {

	private int position;
	private String num;

	public CosmeticInfoEvent(int position, String num) {
		this.position = position;
		this.num = num;
	}

	public int getPosition() {
		return position;
	}

	public String getNum() {
		return num;
	}
}
