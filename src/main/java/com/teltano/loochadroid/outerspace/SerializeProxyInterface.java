package com.teltano.loochadroid.outerspace;

import io.protostuff.LinkedBuffer;

/**
 * The serializer that SerializeProxy loads at run time from loochaprotobuf.jar.
 */
public interface SerializeProxyInterface {
	/**
	 * Serializes the content using the given (cleared) buffer.
	 */
	byte[] toByteArray(Object content, LinkedBuffer buffer);

	/**
	 * Fills content from the bytes and returns it.
	 */
	Object convertProxy(Object content, byte[] contentBytes);
}
