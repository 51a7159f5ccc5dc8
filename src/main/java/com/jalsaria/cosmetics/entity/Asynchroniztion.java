/*
 * Holds a single sso string. It has a getter but no setter, so the value can only be filled in
 * through reflection.
 */
package com.jalsaria.cosmetics.entity;

public class Asynchroniztion {

	private String sso;

	public String getSso() {
		return sso;
	}
}
