/*
 * Stand-in for the org.soul commons library's Log, which no registry serves: hands on to slf4j.
 */
package org.soul.commons.log;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
	private final Logger logger;

	Log(Class<?> clazz) {
		logger = LoggerFactory.getLogger(clazz);
	}

	/**
	 * Formats {0}-style arguments with MessageFormat.
	 */
	public void debug(String pattern, Object... args) {
		if (logger.isDebugEnabled()) {
			logger.debug(MessageFormat.format(pattern, args));
		}
	}

	public void error(Throwable e) {
		logger.error(String.valueOf(e), e);
	}

	public void error(String message, Throwable e) {
		logger.error(message, e);
	}
}
