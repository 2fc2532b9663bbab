/*
 * Byte-level serialization contract: objects become byte arrays or stream writes, and byte arrays
 * or files become instances of a requested class.
 */
package com.teltano.loochadroid.outerspace;

import java.io.File;
import java.io.OutputStream;

/**
 * The serializer that Serialize loads at run time from loochaprotobuf.jar: objects to bytes and
 * files, and back.
 */
public interface SerializeInterface {
	byte[] toByteArray(Object o);

	/**
	 * Writes the object to the stream and returns the number of bytes written.
	 */
	int writeTo(OutputStream out, Object o) throws Exception;

	Object toObject(byte[] bs, Class<?> clz) throws Exception;

	Object toObject(File file, Class<?> clz) throws Exception;
}
