/*
 * Tests SCILogger. It translates message keys through a bundle for the locale set on the current
 * thread and logs through Log4j with the thread's trace id in the event's context data. It also
 * keeps per-thread variables that last until clearThreadVariables, which runs after each test so
 * values set here do not carry into the next test on the same thread.
 */
package com.zallador.sci.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sci.core.logging.SCILogger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class SCILoggerTest {

	@AfterEach
	public void clear() {
		SCILogger.clearThreadVariables();
	}

	@Test
	public void logsTheTranslationForTheThreadsLocaleWithItsParams() {
		List<String> lines = new CopyOnWriteArrayList<>();
		// Captures each event as its formatted message followed by the TRACE_ID value from the
		// context data, so one string checks the translation, the parameters and the trace id
		// together.
		AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				lines.add(event.getMessage().getFormattedMessage() + " trace=" + event.getContextData().getValue(SCILogger.TRACE_ID));
			}
		};
		capture.start();
		// Adds the capture appender to the root logger of the current configuration. updateLoggers
		// makes the running loggers pick up the change, and the finally block undoes both steps.
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		ctx.getConfiguration().getRootLogger().addAppender(capture, Level.ALL, null);
		ctx.updateLoggers();
		try {
			SCILogger.setUserLocale(Locale.GERMAN);
			SCILogger.setTraceId("t-1");
			// The locale argument is null, so the translation follows the thread's locale: GERMAN
			// with the parameter gives the first expected line.
			SCILogger logger = SCILogger.getInstance("translated", "i18n/greetings", null);
			logger.error("hello", "Welt");
			// A key the bundle lacks is logged as given. errorString skips translation and only
			// formats its text with the parameter.
			logger.error("untranslated.key");
			logger.errorString("hello {}", "plain");
			SCILogger.setUserLocale(Locale.US);
			SCILogger.getInstance("translated", "i18n/greetings", Locale.US).error("hello", "World");
			SCILogger.setUserLocale(Locale.JAPAN);
			// JAPAN has no greetings bundle, so the key is logged untranslated. The key holds no
			// placeholder, so its parameter leaves no trace in the expected line.
			logger.error("hello", "no bundle");

			assertEquals(List.of("Hallo Welt trace=t-1", "untranslated.key trace=t-1", "hello plain trace=t-1", "Hello World trace=t-1",
					"hello trace=t-1"), lines);
		} finally {
			ctx.getConfiguration().getRootLogger().removeAppender("capture");
			ctx.updateLoggers();
		}
	}

	@Test
	public void threadVariablesStayWithTheirThreadUntilCleared() throws Exception {
		SCILogger.setRandomTraceId();
		SCILogger.putThreadVariable("user", "anna");
		// A random trace id is expected to be exactly 32 characters long.
		assertEquals(32, SCILogger.getTraceId().length());

		AtomicReference<String> seenElsewhere = new AtomicReference<>("unset");
		// Reads the variable on a new thread. It must see null, because variables belong to the
		// thread that set them.
		Thread other = new Thread(() -> seenElsewhere.set(SCILogger.getVariable("user")));
		other.start();
		other.join();
		assertNull(seenElsewhere.get());
		// The trace id is also listed among all variables under TRACE_ID.
		assertTrue(SCILogger.getAllVariables().containsKey(SCILogger.TRACE_ID));

		SCILogger.clearThreadVariables();
		assertNull(SCILogger.getVariable("user"));
		// After clearing, null values are refused with UnsupportedOperationException rather than
		// stored.
		assertThrows(UnsupportedOperationException.class, () -> SCILogger.setTraceId(null));
		assertThrows(UnsupportedOperationException.class, () -> SCILogger.setUserLocale(null));
	}
}
