/*
 * Holds two strings, klitronid and type, both starting empty.
 */
package com.welbelix.klitron.classes;

public class adminID {

	public String klitronid = "";
	public String type = "";
}
