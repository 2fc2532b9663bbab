/*
 * Every call goes through the one MAPPER, which Jackson allows once it is configured. The static
 * block sets it up before any method can run.
 */
package com.teltano.common.json;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON text and bytes to and from objects, through one shared Jackson mapper. Writing never
 * throws (null when the object cannot be written); reading throws on bad input.
 */
public class JsonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// With this off, JSON keys that have no matching property are skipped instead of failing
		// the read.
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static String toJson(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (IOException e) {
			e.printStackTrace();
			// Callers must check for null, because the cause only reaches the printed stack trace.
			return null;
		}
	}

	public static byte[] toBytes(Object object) {
		try {
			return MAPPER.writeValueAsBytes(object);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJson(String json, Class<T> clazz) throws IOException {
		return MAPPER.readValue(json, clazz);
	}

	public static <T> T fromBytes(byte[] json, Class<T> clazz) throws IOException {
		// Reads the whole array from offset 0; a null array throws NullPointerException at
		// json.length before Jackson is reached.
		return MAPPER.readValue(json, 0, json.length, clazz);
	}

	public static <T> T fromJsonBytes(byte[] json, Class<T> clazz) throws IOException {
		return fromBytes(json, clazz);
	}
}
