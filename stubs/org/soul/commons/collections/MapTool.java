/*
 * Stand-in for the org.soul commons library's MapTool, which no registry serves.
 */
package org.soul.commons.collections;

import java.util.Map;

public class MapTool {
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}
}
