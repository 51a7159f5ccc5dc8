/*
 * Declares no fields or methods, so its instances carry no data of their own.
 */
package com.jalsaria.cosmetics.entity;

public class CosmeticListInfo {
}
