/*
 * Key strings for user profile fields such as name, family_name, gender and picture; fields are
 * public but not final.
 */
package com.obvivio.googleplus;

public class ConstantStrings {

	public static String USER_NAME = "name";
	public static String USER_FAMILY = "family_name";
	public static String USER_GENDER = "gender";
	public static String USER_PICTURE = "picture";
	public static String USER_GOOGLE_LINK = "link";
	public static String USER_LOCALE = "locale";
}
