/*
 * Stand-in for the org.soul commons library's JsonTool, which no registry serves: hands on to Jackson.
 */
package org.soul.commons.data.json;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonTool {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJson(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
