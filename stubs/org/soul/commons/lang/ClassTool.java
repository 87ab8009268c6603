/*
 * Stand-in for the org.soul commons library's ClassTool, which no registry serves.
 */
package org.soul.commons.lang;

public class ClassTool {
	public static Class<?> getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
