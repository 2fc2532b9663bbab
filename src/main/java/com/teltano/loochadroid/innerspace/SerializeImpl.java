/*
 * Turns any object into protostuff bytes and back, using the runtime schema protostuff derives
 * from a class. Writing takes the schema from the object's own class. Reading takes it from the
 * class the caller names, builds an empty instance and merges the bytes into it, so both sides
 * must agree on the class.
 */
package com.teltano.loochadroid.innerspace;

import com.teltano.loochadroid.outerspace.SerializeInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

/**
 * The serializer that Serialize loads by name (loochaprotobuf.jar's SerializeImpl): objects to
 * protostuff bytes, by the schema of their class, and back.
 */
public class SerializeImpl implements SerializeInterface {

	/**
	 * The cast lets one Schema<Object> serve any class. It holds because every use pairs the
	 * schema with an object of the class it came from.
	 */
	@SuppressWarnings("unchecked")
	private static Schema<Object> schemaOf(Class<?> clz) {
		return (Schema<Object>) RuntimeSchema.getSchema(clz);
	}

	@Override
	public byte[] toByteArray(Object o) {
		// A new buffer is made for each call, so calls share no buffer. A null o throws
		// NullPointerException at getClass().
		return ProtostuffIOUtil.toByteArray(o, schemaOf(o.getClass()), LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
	}

	@Override
	public int writeTo(OutputStream out, Object o) throws Exception {
		try {
			return ProtostuffIOUtil.writeTo(out, o, schemaOf(o.getClass()), LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
		} finally {
			// The stream is closed even when writing fails, so the caller must not use out
			// afterwards.
			out.close();
		}
	}

	@Override
	public Object toObject(byte[] bs, Class<?> clz) throws Exception {
		Schema<Object> schema = schemaOf(clz);
		Object result = schema.newMessage();
		// Fields missing from bs keep the values that newMessage gave them.
		ProtostuffIOUtil.mergeFrom(bs, result, schema);
		return result;
	}

	@Override
	public Object toObject(File file, Class<?> clz) throws Exception {
		Schema<Object> schema = schemaOf(clz);
		Object result = schema.newMessage();
		// Opened before the try: if the file cannot be opened, the exception escapes and there is
		// nothing to close.
		InputStream in = new FileInputStream(file);
		try {
			ProtostuffIOUtil.mergeFrom(in, result, schema);
		} finally {
			in.close();
		}
		return result;
	}
}
