/*
 * Plain user record; every string starts empty and activated starts at zero.
 */
package com.welbelix.klitron.classes;

class UserInfo {

	public String email = "";

	public String Fname = "";
	public String Lname = "";
	public String cloudID = "";

	public String getFullName() {
		// Gives a lone space when both names are empty.
		return Fname + " " + Lname;
	}

	public String getUserEmail() {
		return email;
	}

	public String getUserID() {
		return cloudID;
	}

	public String nickname = "";

	public int activated = 0;

	public UserInfo() {
	}
}
