/*
 * Checks an address, with its surrounding spaces trimmed, against the platform's email pattern.
 */
package com.welbelix.lib;

import android.util.Patterns;

public class emailutils {

    public static boolean isemailvalid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
