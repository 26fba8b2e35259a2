/*
 * Carries a public name and an int length on top of whatever Bean holds.
 */
package com.lanmedex.bubble.bluehole.activity.photo;

public class Dir extends Bean {

	public String name;
	public int length;

}
