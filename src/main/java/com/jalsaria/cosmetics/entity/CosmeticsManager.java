/*
 * Declares no members, so its instances carry no state.
 */
package com.jalsaria.cosmetics.entity;

public class CosmeticsManager {
}
