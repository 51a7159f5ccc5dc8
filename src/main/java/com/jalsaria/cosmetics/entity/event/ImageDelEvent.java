package com.jalsaria.cosmetics.entity.event;

/**
 * The shown comment photo was deleted.
 */
public class ImageDelEvent extends BaseEvent {
}
