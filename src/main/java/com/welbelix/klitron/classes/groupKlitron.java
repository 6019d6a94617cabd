/*
 * Plain record of group and device strings, coordinates and an int vtype; SuperUserID alone starts
 * null.
 */
package com.welbelix.klitron.classes;

public class groupKlitron {

	public String SuperUserID;
	public String GroupName = "";

	public String VendorID = "";
	public String KlitronID = "";
	public String GroupID = "";

	public double locationlatitude = 0;
	public double locationlongitude = 0;
	
	public String tag = "";

	public String user = "";
	public String firmware = "";
	public String hardware = "";
	public String sn = "";
	public String adminid = "";
	public String kkey = "";
	public String name = "";
	public String kname = "";
	public String assigned = "";
	public String id = "";

	public int vtype = 0;

	/**
	 * Joins GroupName and name with a dot, giving "." when both are empty.
	 */
	public String getfullname() {
		return this.GroupName + "." + this.name;
	}

	public String getdisplayname() {
		
		return this.name;
	}

	/**
	 * Concatenates name and kname with no separator, so different pairs can give one key.
	 */
	public String Key() {
		return this.name + this.kname;
	}

}
