package com.teltano.loochadroid.model.server.proxy;

import com.b.a.aa;
import com.b.a.af;
import com.b.a.t;

/**
 * Protobuf is a util class which simplifies the conversion between
 * Object(message) and byte[]. It uses a thread-local buffer to avoid
 * the repeated allocation of large byte[].
 */

public class Protobuf {
	public static final int MAX_MESSAGE_SIZE = 8000;
	private static ThreadLocal<t> bufferHolder;
	static {
		// There is one buffer per thread, sized MAX_MESSAGE_SIZE (8000), so concurrent callers
		// never share a buffer.
		bufferHolder = new ThreadLocal<t>() {
			@Override
			protected synchronized t initialValue() {
				return t.a(MAX_MESSAGE_SIZE);
			}
			@Override
			public t get() {
				t buf = super.get();
				// The buffer is reset on every get, so each call starts from an empty buffer.
				buf.a();
				return buf;
			}
		};
	}

	public static <T> byte[] toByteArray(T message, af<T> schema) {
		// The returned bytes come out of this thread's shared buffer. That buffer must not be
		// handed out across threads.
		return aa.a(message, schema, bufferHolder.get());
	}

	public static <T> Object toObject(byte[] data ,T message, af<T> schema) throws Exception {
		// This fills the message passed in and returns it, rather than creating a new object.
		aa.a(data, 0, data.length, message, schema);
		return message;
	}
}
