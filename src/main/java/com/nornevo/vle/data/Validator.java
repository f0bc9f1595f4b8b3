/*
 * Checks names, phone numbers, zip codes and email addresses against fixed patterns. validate
 * picks the check from a type constant, and every check returns false for null.
 */
package com.nornevo.vle.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	public static final int VALIDATION_NAME = 0;
	public static final int VALIDATION_PHONE = 1;
	public static final int VALIDATION_EMAIL = 2;
	public static final int VALIDATION_ZIP = 3;

	/**
	 * Allows letters, apostrophe and hyphen only, with at least one character. Spaces and digits
	 * fail.
	 */
	private static Pattern ALPHA = Pattern.compile("[A-Za-z'-]+");
	private static Pattern ALPHANUMERIC = Pattern.compile("[A-Za-z0-9]+");
	private static Pattern NUMERIC = Pattern.compile("[0-9]+");
	private static Pattern EMAIL = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$");

	/**
	 * Holds the last result. For an unknown type, validate returns this value unchanged, which is
	 * false on a new instance.
	 */
	boolean valResult = false;

	public boolean validate(String item, int ValidationType){
		if (ValidationType == VALIDATION_NAME){
			valResult = validateName(item);
		} else if (ValidationType == VALIDATION_PHONE){
			valResult = validatePhone(item);
		} else if (ValidationType == VALIDATION_EMAIL){
			valResult = validateEmail(item);
		} else if (ValidationType == VALIDATION_ZIP){
			valResult = validateZip(item);
		}
		return valResult;
	}
	public boolean validateName(String name) {
		if (name == null) {
			return false;
		}
		Matcher nameMatcher = ALPHA.matcher(name);
		return nameMatcher.matches();
	}

	public boolean validatePhone(String phone) {
		if (phone == null) {
			return false;
		}
		// Accepts 10 or 11 characters, and NUMERIC then requires all of them to be digits.
		if (phone.length() > 11 || phone.length() < 10) {
			return false;
		}
		Matcher phoneMatcher = NUMERIC.matcher(phone);
		return phoneMatcher.matches();
	}
	
	public boolean validateZip(String zip) {
		// Requires exactly five characters, all of them digits.
		if (zip == null || zip.length() != 5) {
			return false;
		}
		Matcher zipMatcher = NUMERIC.matcher(zip);
		return zipMatcher.matches();
	}
	public boolean validateEmail(String email) {
		if (email == null) {
			return false;
		}
		Matcher emailMatcher = EMAIL.matcher(email);
		return emailMatcher.matches();
	}
}
