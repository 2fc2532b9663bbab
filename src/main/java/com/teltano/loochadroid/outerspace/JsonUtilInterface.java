/*
 * Two-way JSON contract: toString renders an object as text, and toObject parses a byte range into
 * a target the caller supplies.
 */
package com.teltano.loochadroid.outerspace;

/**
 * The JSON codec that JsonSerializer loads at run time from loochaprotobuf.jar.
 */
public interface JsonUtilInterface {
	String toString(Object jsonObject) throws Exception;

	/**
	 * Fills target from the JSON in json[offset, offset + length) and returns it.
	 */
	Object toObject(byte[] json, int offset, int length, Object target) throws Exception;
}
