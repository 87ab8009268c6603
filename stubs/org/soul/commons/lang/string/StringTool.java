/*
 * Stand-in for the org.soul commons library's StringTool, which no registry serves.
 */
package org.soul.commons.lang.string;

public class StringTool {
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
