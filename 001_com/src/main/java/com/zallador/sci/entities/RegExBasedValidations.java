/*
 * Regex source strings for checking text input. UserAttributes applies some of them with
 * Pattern.matches, which must match the whole input, so a missing trailing $ makes no difference
 * there.
 */
package com.zallador.sci.entities;

public interface RegExBasedValidations {

	/**
	 * {0,1024} counts characters and also accepts an empty string.
	 */
	public static final String SAFE_UNICODE_TEXT_UPTO_NO_SYMBOLS_UPTP_1KB = "^[\\\\()_+@\\!\\#$%^&{}\\-\\=,.~'`\\p{L}\\p{M}[0-9]\\p{Space}]{0,1024}$";

	/**
	 * Like the pattern above, but also allows slashes and currency symbols.
	 */
	public static final String SAFE_UNICODE_TEXT_AND_SAFE_SYMBOLS_UPTO_1KB = "^[\\/\\\\()_+@\\!\\#$%^&{}\\-\\=,.~'`\\p{L}\\p{M}[0-9]\\p{Space}\\p{Sc}]{0,1024}$";

	public static final String ANY_UNICODE_ONLY_UPTO_1KB = "^[\\p{L}]{0,1024}";
	public static final String ANY_UNICODE_SPACE_NUMBER_UPTO_1KB = "^[\\p{L}\\p{M}[0-9]\\p{Space}]{0,1024}";

	public static final String ANY_LATIN_CHAR_AND_NUMBERS_UPTO_1KB = "^[\\p{Alnum}]{0,1024}$";
	public static final String ANY_LATIN_CHAR_AND_NUMBER_SPACE_UPTO_1KB = "^[\\p{Alnum}\\p{Space}]{0,1024}$";
	public static final String ANY_LATIN_CHAR_NUM_UNDERSCORE_HYPEN_NOBLANK_SPACE = "^[\\p{Alnum}_-]+$";
	
	/**
	 * Negated class: any character not listed passes, and + means empty input fails.
	 */
	public static final String REGEX_BLACK_LISTED_CHAR_FOR_NAMES="^[^&><\\\\*?%:!\"#$()+,;=@\\[\\]{}~\\^|`\\n\\t\\r/]+$";


    public static final String EMAIL = "[a-zA-Z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,20}$";
    /**
     * For example "+1 (555) 123-4567" matches the first branch and "123-12345678" matches the
     * second.
     */
    public static final String PHONE = "^(\\+\\d{1,2}|\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3,4}[\\s.-]?\\d{4}$|^\\d{3}-\\d{8}$";
    public static final String TIME_VALUE = "[\\w\\:\\s]+";
    public static final String TIME_ZONE = "[A-Za-z0-9\\+\\:\\s\\/\\(\\)\\_\\-]+";
    public static final String DATE_FORMAT = "[\\w\\/\\.\\-]+";

    /**
     * Dot does not match line terminators by default, so with Pattern.matches a multi-line value
     * fails.
     */
    public static final String FORMAT_TO_ACCEPT_ALL = "(.*)";


}
