/*
 * Serializes a proxy's content with protostuff and merges stored bytes back into a content object
 * that the caller supplies. The schema always comes from the content's own class, so the object
 * passed to convertProxy decides how the bytes are read.
 */
package com.teltano.loochadroid.innerspace;

import com.teltano.loochadroid.outerspace.SerializeProxyInterface;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

/**
 * The serializer that SerializeProxy loads by name (loochaprotobuf.jar's SerializeProxyImpl): a
 * proxy's content to protostuff bytes and back into a fresh content object.
 */
public class SerializeProxyImpl implements SerializeProxyInterface {

	@SuppressWarnings("unchecked")
	private static Schema<Object> schemaOf(Class<?> clz) {
		return (Schema<Object>) RuntimeSchema.getSchema(clz);
	}

	@Override
	public byte[] toByteArray(Object content, LinkedBuffer buffer) {
		// The buffer is used as handed in and is not cleared here.
		return ProtostuffIOUtil.toByteArray(content, schemaOf(content.getClass()), buffer);
	}

	@Override
	public Object convertProxy(Object content, byte[] contentBytes) {
		// Null bytes leave content as it is. Either way the same object is returned, filled in
		// place.
		if (contentBytes != null) {
			ProtostuffIOUtil.mergeFrom(contentBytes, content, schemaOf(content.getClass()));
		}
		return content;
	}
}
