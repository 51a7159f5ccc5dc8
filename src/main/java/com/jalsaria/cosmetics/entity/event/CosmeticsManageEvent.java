/*
 * The type is fixed at construction. deleteId stays null unless setDeleteId is called afterwards,
 * so a type 3 poster sets it before posting.
 */
package com.jalsaria.cosmetics.entity.event;

/**
 * A cosmetic was managed. type: 0 opened, 1 one used up, 2 edited, 3 deleted (with the deleted
 * cosmetic_id).
 */
public class CosmeticsManageEvent extends BaseEvent {

	private int type;
	private String deleteId;

	public CosmeticsManageEvent(int type) {
		this.type = type;
	}

	public void setDeleteId(String deleteId) {
		this.deleteId = deleteId;
	}
}
