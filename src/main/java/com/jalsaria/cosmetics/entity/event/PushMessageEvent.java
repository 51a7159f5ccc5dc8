package com.jalsaria.cosmetics.entity.event;

/**
 * A new message arrived (or the user logged in): the unread badges must be reloaded.
 */
public class PushMessageEvent extends BaseEvent {
}
