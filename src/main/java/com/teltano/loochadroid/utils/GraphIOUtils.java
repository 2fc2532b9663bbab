package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.outerspace.GraphIOUtilInterface;
import io.protostuff.Schema;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class GraphIOUtils {

	private static GraphIOUtilInterface instance;

	/**
	 * Lazily loads the implementation from a dex jar once; after a failed load instance stays
	 * null, so every later call retries the load.
	 */
	private synchronized static GraphIOUtilInterface getInstance(){
		if(instance == null){
			try {
				instance = (GraphIOUtilInterface) DexLoader.getInstance().loadClass2("loochaprotobuf.jar","com.teltano.loochadroid.innerspace.GraphIOUtilImpl");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Merges a delimited {@code message} from the {@link java.io.DataInput}; does nothing if the
	 * implementation could not be loaded.
	 */
	public static <T> void mergeDelimitedFrom(DataInput in, T message, Schema<T> schema) throws IOException{
		GraphIOUtilInterface ins = getInstance();
		if(ins != null){
			ins.mergeDelimitedFrom(in, message, schema);
		}
	}

	/**
	 * Writes the {@code message} delimited to the {@link java.io.DataOutput}; returns 0 if the
	 * implementation could not be loaded.
	 */
	public static <T> int writeDelimitedTo(DataOutput out, T message, Schema<T> schema) throws IOException{
		GraphIOUtilInterface ins = getInstance();
		return ins != null ? ins.writeDelimitedTo(out, message, schema) : 0;
	}
}
