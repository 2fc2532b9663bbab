package com.teltano.loochadroid.outerspace;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import io.protostuff.Schema;

/**
 * The delimited graph reader and writer that GraphIOUtils loads at run time from
 * loochaprotobuf.jar.
 */
public interface GraphIOUtilInterface {
	<T> void mergeDelimitedFrom(DataInput in, T message, Schema<T> schema) throws IOException;

	<T> int writeDelimitedTo(DataOutput out, T message, Schema<T> schema) throws IOException;
}
