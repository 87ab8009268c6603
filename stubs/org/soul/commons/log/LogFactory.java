/*
 * Stand-in for the org.soul commons library's LogFactory, which no registry serves.
 */
package org.soul.commons.log;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		return new Log(clazz);
	}
}
