/*
 * Turns a JSON string into an instance of the class returned by getElementClass, using
 * JsonSerializer; it returns null if parsing throws, and process does nothing by default.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.utils.JsonSerializer;

public abstract class ObjectParser<E> implements EntityProcessorBase {
	protected Class<E> getElementClass() {
		return null;
	}

	public E load(String data) {
		E items = null;
		try {
			items = JsonSerializer.fromJsonSafe(data, getElementClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	public void process(E item) {
	}
}
