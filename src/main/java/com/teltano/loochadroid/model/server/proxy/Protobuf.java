package com.teltano.loochadroid.model.server.proxy;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtobufIOUtil;
import io.protostuff.Schema;

/**
 * Protobuf is a util class which simplifies the conversion between
 * Object(message) and byte[]. It uses a thread-local buffer to avoid
 * the repeated allocation of large byte[].
 */

public class Protobuf {
	public static final int MAX_MESSAGE_SIZE = 8000;
	private static ThreadLocal<LinkedBuffer> bufferHolder;
	static {
		// There is one buffer per thread, sized MAX_MESSAGE_SIZE (8000), so concurrent callers
		// never share a buffer.
		bufferHolder = new ThreadLocal<LinkedBuffer>() {
			@Override
			protected synchronized LinkedBuffer initialValue() {
				return LinkedBuffer.allocate(MAX_MESSAGE_SIZE);
			}
			@Override
			public LinkedBuffer get() {
				LinkedBuffer buf = super.get();
				// The buffer is reset on every get, so each call starts from an empty buffer.
				buf.clear();
				return buf;
			}
		};
	}

	public static <T> byte[] toByteArray(T message, Schema<T> schema) {
		// The returned bytes come out of this thread's shared buffer. That buffer must not be
		// handed out across threads.
		return ProtobufIOUtil.toByteArray(message, schema, bufferHolder.get());
	}

	public static <T> Object toObject(byte[] data ,T message, Schema<T> schema) throws Exception {
		// This fills the message passed in and returns it, rather than creating a new object.
		ProtobufIOUtil.mergeFrom(data, 0, data.length, message, schema);
		return message;
	}
}
