/*
 * Process-wide singleton that loads ResourceBundles by base name and locale and looks up message
 * keys in them. addMessageResource loads each locale and source pair once and records the bundle
 * in two maps: one keyed by locale plus source, and one grouping every bundle for a locale.
 * getTranslatedText either reads one named source, loading it on demand, or scans all bundles of
 * the locale and returns the first hit. Locales are compared by their toString form, so "en" and
 * "en_US" are separate keys.
 */
package com.zallador.sci.core.i18n;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageTranslator {

	// keyed by "<locale>-<message source>"
	private ConcurrentHashMap<String, ResourceBundle> msgBundlesMap = new ConcurrentHashMap<String, ResourceBundle>();
	// keyed by locale
	private ConcurrentHashMap<String, Set<ResourceBundle>> msgBundles = new ConcurrentHashMap<String, Set<ResourceBundle>>();
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private final static MessageTranslator instance = new MessageTranslator();

	private MessageTranslator() {
	}

	public static MessageTranslator getInstance() {
		return instance;
	}

	public String getTranslatedText(String key, Locale locale) {
		return getTranslatedText(key, locale, null);
	}

	/**
	 * Turns a null argument into UnsupportedOperationException carrying msg.
	 */
	private void checkNull(Object obj, String msg) {
		if (obj == null) {
			throw new UnsupportedOperationException(msg);
		}
	}

	/**
	 * Uses Locale.ENGLISH, whose key is "en".
	 */
	public String getTranslatedText(String key) {
		return getTranslatedText(key, Locale.ENGLISH);
	}

	public String getTranslatedText(String key, Locale locale, String messageSource) {
		ResourceBundle bundle = null;
		String strLocale = null;
		checkNull(key, "Message key can't be NULL");
		checkNull(locale, "Locale can't be NULL");
		strLocale = locale.toString();
		if (messageSource != null) {
			String bundlekey = strLocale + "-" + messageSource;
			bundle = msgBundlesMap.get(bundlekey);
			if (bundle == null) {
				addMessageResource(messageSource, locale);
			}
			bundle = msgBundlesMap.get(bundlekey);
			// ResourceBundle.getString throws MissingResourceException when the key is absent, so
			// this path never returns null.
			return bundle.getString(key);
		} else {
			Set<ResourceBundle> bundles = msgBundles.get(strLocale);
			String translatedValue = null;
			if (bundles != null) {
				Iterator<ResourceBundle> ite = bundles.iterator();
				// Set order is unspecified, so when two bundles of one locale share a key,
				// which value wins is not fixed.
				while (ite.hasNext()) {
					ResourceBundle current = ite.next();
					if (current.containsKey(key)) {
						translatedValue = current.getString(key);
						break;
					}
				}
			} else {
				// Thrown only when no bundle was ever registered for this locale string.
				throw new UnsupportedOperationException(messageSource + " is not defined for " + strLocale + " locale");
			}
			// Null when bundles exist for the locale but none holds the key.
			return translatedValue;
		}
	}

	public void addMessageResource(String msgSource, Locale locale) {
		checkNull(msgSource, "Message resource can't be NULL");
		checkNull(locale, "Locale can't be NULL");
		String strLocale = locale.toString();
		String key = strLocale + "-" + msgSource;
		// A repeat call for the same pair does nothing.
		if (msgBundlesMap.get(key) == null) {
			// getBundle throws MissingResourceException when no bundle is found; a bundle found
			// through locale fallback is still filed under the requested locale.
			ResourceBundle bundle = ResourceBundle.getBundle(msgSource, locale);
			msgBundlesMap.put(key, bundle);
			// One concurrent set per locale, created once even when threads add at the same time.
			Set<ResourceBundle> bundles = msgBundles.computeIfAbsent(strLocale, l -> ConcurrentHashMap.newKeySet());
			bundles.add(bundle);
		}
	}

	public void removeMessageResource(String msgSource, Locale locale) {
		checkNull(msgSource, "Message resource can't be NULL");
		checkNull(locale, "Locale can't be NULL");

		String strLocale = locale.toString();
		Set<ResourceBundle> bundles = msgBundles.get(strLocale);
		String key = strLocale + "-" + msgSource;
		ResourceBundle bundle = msgBundlesMap.remove(key);
		if (bundles != null && bundle != null) {
			// The locale's set stays in msgBundles even when it becomes empty, so a later
			// source-less lookup returns null instead of throwing.
			bundles.remove(bundle);
		}
	}
}
