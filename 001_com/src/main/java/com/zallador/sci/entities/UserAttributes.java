/*
 * Names user profile attributes, each with a regex that validate applies to the whole value.
 * Constants given no pattern use SAFE_UNICODE_TEXT_AND_SAFE_SYMBOLS_UPTO_1KB. Email, phone,
 * TimeZone, DateFormat and TimeFormat repeat the shared patterns inline, and ProfilePicture
 * accepts anything on one line.
 */
package com.zallador.sci.entities;

import java.util.regex.Pattern;

public enum UserAttributes {
	Username, FirstName, LastName, Email("[a-zA-Z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,20}$"), phone(
			"^(\\+\\d{1,2}|\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3,4}[\\s.-]?\\d{4}$|^\\d{3}-\\d{8}$"), Locale, Title, ProfilePicture(
					"(.*)"), Organization, FederationID, TimeZone("[A-Za-z0-9\\+\\:\\s\\/\\(\\)\\_\\-]+"), DateFormat(
							"[\\w\\/\\.\\-]+"), TimeFormat("[\\w\\:\\s]+"), MobilePhone, StreetAddress, City, State_Province, PostalCode, Country, JobTitle, CompanyName;

	private final String regex;

	private UserAttributes() {
		this(RegExBasedValidations.SAFE_UNICODE_TEXT_AND_SAFE_SYMBOLS_UPTO_1KB);
	}

	private UserAttributes(String value) {
		this.regex = value;
	}

	public boolean validate(String val) {
		// Compiles the pattern on every call; a null val throws NullPointerException.
		return Pattern.matches(this.regex, val);
	}
}
