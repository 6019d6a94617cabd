/*
 * Plain record of eight public String fields, all null until set.
 */
package com.welbelix.klitron.classes;

public class klitron {

	public String user;
	public String firmware;
	public String hardware;
	public String sn;
	public String kkey;
	public String name;
	public String Id;
	public String tag;
}
