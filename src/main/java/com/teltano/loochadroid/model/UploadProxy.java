/*
 * Binds SerializeProxy to Upload. get() supplies a new, empty Upload each time it is called.
 */
package com.teltano.loochadroid.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keeps an upload job as serialized bytes in the upload table.
 */
public class UploadProxy extends SerializeProxy<Upload> {
	private static final long serialVersionUID = 1L;



	@Override
	protected Upload get() {
		return new Upload();
	}
}
