/*
 * Bridges GraphIOUtilInterface to protostuff's GraphIOUtil, so code written against the interface
 * reads and writes length-prefixed graph messages.
 */
package com.teltano.loochadroid.innerspace;

import com.teltano.loochadroid.outerspace.GraphIOUtilInterface;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import io.protostuff.GraphIOUtil;
import io.protostuff.Schema;

/**
 * The delimited graph reader and writer that GraphIOUtils loads by name (loochaprotobuf.jar's
 * GraphIOUtilImpl), on protostuff's GraphIOUtil.
 */
public class GraphIOUtilImpl implements GraphIOUtilInterface {
	@Override
	public <T> void mergeDelimitedFrom(DataInput in, T message, Schema<T> schema) throws IOException {
		// Merges the next length-prefixed message into the given object instead of creating a new
		// one.
		GraphIOUtil.mergeDelimitedFrom(in, message, schema);
	}

	@Override
	public <T> int writeDelimitedTo(DataOutput out, T message, Schema<T> schema) throws IOException {
		return GraphIOUtil.writeDelimitedTo(out, message, schema);
	}
}
