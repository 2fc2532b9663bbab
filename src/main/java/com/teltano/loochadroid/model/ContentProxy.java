/*
 * Binds SerializeProxy to Content: get supplies the new empty Content that convertProxy passes,
 * with the stored bytes, to the proxy serializer.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.Content;

public class ContentProxy extends SerializeProxy<Content> {

	private static final long serialVersionUID = -3073967246016499222L;

	@Override
	protected Content get() {

		return new Content();
	}
}
