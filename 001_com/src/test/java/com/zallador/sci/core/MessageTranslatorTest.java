/*
 * Tests MessageTranslator through the instance that getInstance returns. Resource bundles are
 * registered by name and locale, and a lookup goes either to one named source or to every bundle
 * registered for a locale. Null arguments and unknown locales throw UnsupportedOperationException.
 */
package com.zallador.sci.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.sci.core.i18n.MessageTranslator;

import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

public class MessageTranslatorTest {

	private final MessageTranslator translator = MessageTranslator.getInstance();

	@Test
	public void translatesFromNamedSourceOrAnyBundleOfTheLocale() {
		translator.addMessageResource("i18n/greetings", Locale.ENGLISH);
		translator.addMessageResource("i18n/errors", Locale.ENGLISH);

		assertEquals("Hello {}", translator.getTranslatedText("hello", Locale.ENGLISH, "i18n/greetings"));
		// The call with neither locale nor source is expected to return the text of the errors
		// bundle registered above.
		assertEquals("Failed: {}", translator.getTranslatedText("failed"));
		assertEquals("from greetings", translator.getTranslatedText("only.greetings", Locale.ENGLISH));
		// A key missing from every bundle of a locale gives null. The same key asked of a named
		// source throws MissingResourceException instead, as the last assertion shows.
		assertNull(translator.getTranslatedText("no.such.key", Locale.ENGLISH));
		// a named source is loaded on demand
		assertEquals("Hallo {}", translator.getTranslatedText("hello", Locale.GERMAN, "i18n/greetings"));
		assertThrows(MissingResourceException.class,
				() -> translator.getTranslatedText("no.such.key", Locale.ENGLISH, "i18n/greetings"));
	}

	@Test
	public void removedBundleNoLongerTranslatesButLocaleStaysKnown() {
		Locale locale = Locale.CANADA;
		translator.addMessageResource("i18n/errors", locale);
		assertEquals("Failed: {}", translator.getTranslatedText("failed", locale));

		// After removal the lookup returns null rather than throwing
		// UnsupportedOperationException, so CANADA is still accepted as a locale even though it
		// has no bundle left.
		translator.removeMessageResource("i18n/errors", locale);
		assertNull(translator.getTranslatedText("failed", locale));
	}

	@Test
	public void nullsAndUnknownLocalesAreRefused() {
		assertThrows(UnsupportedOperationException.class, () -> translator.getTranslatedText(null, Locale.ENGLISH));
		assertThrows(UnsupportedOperationException.class, () -> translator.getTranslatedText("hello", null));
		assertThrows(UnsupportedOperationException.class, () -> translator.addMessageResource(null, Locale.ENGLISH));
		// A locale for which no bundle was ever registered is refused outright, unlike CANADA
		// after its bundle is removed.
		assertThrows(UnsupportedOperationException.class, () -> translator.getTranslatedText("hello", Locale.JAPAN));
	}
}
