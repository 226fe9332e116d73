/*
 * Wraps a Log4j 2 Logger and adds translated messages and per-thread context values. Methods
 * without the String suffix treat their first argument as a message key, translate it through the
 * shared MessageTranslator for the thread's user locale, and hand the result to Log4j as a pattern
 * with params. The String variants and Throwable overloads log text as given. Trace id, user
 * locale and other values live in Log4j's ThreadContext, so they belong to the calling thread and
 * stay until cleared.
 */
package com.zallador.sci.core.logging;

import com.zallador.sci.core.i18n.MessageTranslator;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class SCILogger {
	private Logger actualLogger = null;
	/**
	 * ThreadContext keys under which the user locale and the trace id are stored.
	 */
	public static final String USER_LOCALE = "X-SCI-USERLOCALE";
	public static final String TRACE_ID = "X-SCI-TRACEID";
	/**
	 * Shared singleton, so a bundle registered through any logger is visible to all of them.
	 */
	private final static MessageTranslator translator = MessageTranslator.getInstance();

	public static SCILogger getInstance(Class<?> clazz, String messageSource, Locale locale) {
		return new SCILogger(LogManager.getLogger(clazz), messageSource, locale);
	}

	public static SCILogger getInstance(String name, String messageSource, Locale locale) {
		return new SCILogger(LogManager.getLogger(name), messageSource, locale);
	}

	public static SCILogger getInstance(Class<?> clazz) {
		return new SCILogger(LogManager.getLogger(clazz));
	}

	public static SCILogger getInstance(String name) {
		return new SCILogger(LogManager.getLogger(name));
	}

	private SCILogger(Logger logger) {
		this(logger, null, null);
	}

	/**
	 * When a source is given, the locale falls back to the thread's user locale; if both are null,
	 * addMessageResource throws UnsupportedOperationException.
	 */
	private SCILogger(Logger logger, String msgSource, Locale locale) {
		actualLogger = logger;
		if (msgSource != null) {
			Locale userLocale = locale;
			if (userLocale == null) {
				userLocale = getUserLocale();
			}
			translator.addMessageResource(msgSource, userLocale);
		}
	}

	public static void addMessageResource(String msgSource, Locale locale) {
		translator.addMessageResource(msgSource, locale);
	}

	public static void removeMessageResource(String msgSource, Locale locale) {
		translator.removeMessageResource(msgSource, locale);
	}

	/**
	 * Level checks delegate to Log4j and can guard costly argument building.
	 */
	public boolean isErrorEnabled() {
		return actualLogger.isErrorEnabled();
	}

	public boolean isWarnEnabled() {
		return actualLogger.isWarnEnabled();
	}

	public boolean isInfoEnabled() {
		return actualLogger.isInfoEnabled();
	}

	public boolean isDebugEnabled() {
		return actualLogger.isDebugEnabled();
	}

	public boolean isTraceEnabled() {
		return actualLogger.isTraceEnabled();
	}

	public boolean isFatalEnabled() {
		return actualLogger.isFatalEnabled();
	}

	/**
	 * Params fill Log4j's {} placeholders in the translated text, not in the key.
	 */
	public void fatal(String msgKey, Object... params) {
		String tranlatedMsg = getTranslatedMessage(msgKey);
		actualLogger.fatal(tranlatedMsg, params);
	}

	/**
	 * The text is logged untranslated.
	 */
	public void fatalString(String msg, Object... params) {
		actualLogger.fatal(msg, params);
	}

	/**
	 * A call such as fatal("text", ex) binds here, because Throwable is more specific than Object
	 * varargs, so the text is not translated.
	 */
	public void fatal(String msg, Throwable error) {
		actualLogger.fatal(msg, error);
	}

	public void error(String msgKey, Object... params) {
		String tranlatedMsg = getTranslatedMessage(msgKey);
		actualLogger.error(tranlatedMsg, params);
	}

	public void errorString(String msg, Object... params) {
		actualLogger.error(msg, params);
	}

	public void error(String msg, Throwable error) {
		actualLogger.error(msg, error);
	}

	/**
	 * Same key translation as error, at warn level.
	 */
	public void warn(String msgKey, Object... params) {
		String tranlatedMsg = getTranslatedMessage(msgKey);
		actualLogger.warn(tranlatedMsg, params);
	}

	public void warnString(String msg, Object... params) {
		actualLogger.warn(msg, params);
	}

	public void warn(String msg, Throwable error) {
		actualLogger.warn(msg, error);
	}

	/**
	 * A key with no translation is logged as the key itself.
	 */
	public void info(String msgKey, Object... params) {
		String tranlatedMsg = getTranslatedMessage(msgKey);
		actualLogger.info(tranlatedMsg, params);
	}

	public void infoString(String msg, Object... params) {
		actualLogger.info(msg, params);
	}

	/**
	 * Translation happens before Log4j checks the level, even when debug is off.
	 */
	public void debug(String msgKey, Object... params) {
		String tranlatedMsg = getTranslatedMessage(msgKey);
		actualLogger.debug(tranlatedMsg, params);
	}

	public void debugString(String msg, Object... params) {
		actualLogger.debug(msg, params);
	}

	public void trace(String msgKey, Object... params) {
		String tranlatedMsg = getTranslatedMessage(msgKey);
		actualLogger.trace(tranlatedMsg, params);
	}

	public void traceString(String msg, Object... params) {
		actualLogger.trace(msg, params);
	}

	// falls back to the key itself when no translation is found
	private String getTranslatedMessage(String msgKey) {
		// Null when no user locale is set on this thread, in which case English is used.
		Locale locale = getUserLocale();
		// The translator throws UnsupportedOperationException when no bundle is registered for
		// that locale at all; the key is logged then too.
		String translatedMsg;
		try {
			translatedMsg = translator.getTranslatedText(msgKey, locale != null ? locale : Locale.ENGLISH);
		} catch (UnsupportedOperationException e) {
			translatedMsg = null;
		}
		return translatedMsg != null ? translatedMsg : msgKey;
	}

	public static void setRandomTraceId() {
		// A random UUID with the dashes stripped, giving 32 hex characters.
		ThreadContext.put(TRACE_ID, UUID.randomUUID().toString().replace("-", ""));
	}

	public static void setTraceId(String traceId) {
		// Null is rejected; an empty string is accepted.
		if (traceId == null) {
			throw new UnsupportedOperationException("TraceId can't be NULL");
		} else {
			ThreadContext.put(TRACE_ID, traceId);
		}
	}

	public static String getTraceId() {
		return ThreadContext.get(TRACE_ID);
	}

	public static void setUserLocale(Locale locale) {
		if (locale == null) {
			throw new UnsupportedOperationException("User Locale can't be NULL");
		} else {
			// Stored as toString, for example "de" for Locale.GERMAN.
			ThreadContext.put(USER_LOCALE, locale.toString());
		}
	}

	public Locale getUserLocale() {
		String userLocale = ThreadContext.get(USER_LOCALE);
		// The stored toString form, such as "de" or "en_US", round-trips to the same key.
		return userLocale != null ? Locale.forLanguageTag(userLocale.replace('_', '-')) : null;
	}

	public static void putThreadVariable(String key, String value) {
		ThreadContext.put(key, value);
	}

	public static void putAllThreadVariable(Map<String, String> values) {
		ThreadContext.putAll(values);
	}

	public static String getVariable(String key) {
		return ThreadContext.get(key);
	}

	public static Map<String, String> getAllVariables() {
		// Log4j returns an immutable map of the current thread's values.
		return ThreadContext.getImmutableContext();
	}

	public static void clearThreadVariables() {
		// Removes every key of this thread, including the trace id and user locale.
		ThreadContext.clearAll();
	}
}
